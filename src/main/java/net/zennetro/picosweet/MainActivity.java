/*
 * Shows the app's home screen: the activity hosts one fragment whose buttons lead to a camera or
 * album picker, a stamp item screen, an info screen, and news and recommendation web pages, with
 * an optional footer ad and expansion-file download panel. The activity holds a deco source and
 * deco string, taken from the launching intent or saved state. The fragment reads the source once
 * it is attached and may ask the user to keep or drop them. A picked picture's URI goes through
 * the static field mOutputFileUri into DecoActivity, together with the deco string. Permission
 * requests from onResume are throttled to one per ten seconds after the last result.
 */
package net.zennetro.picosweet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;

import net.zennetro.maio.MaioHelper;
import net.zennetro.picosweet.app.WebViewActivity;
import net.zennetro.picosweet.container.SingletonContainer;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.deco.DecoActivity;
import net.zennetro.picosweet.helper.DevicesHelper;
import net.zennetro.picosweet.util.AdUtil;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.ApplicationVars;
import net.zennetro.picosweet.util.FileFactory;
import net.zennetro.picosweet.util.IntentFactory;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.MyPermissionHelper;
import net.zennetro.picosweet.util.Settings;
import net.zennetro.picosweet.xapk.Xapk;
import net.zennetro.picosweet.xapk.XapkDownloaderActivity;

public class MainActivity extends FragmentActivity {
    static final String TAG="MainActivity";
    /**
     * Compared against the "DECO_SOURCE" extra in the fragment's onActivityCreated, where each
     * value shows its own confirmation dialog; any other value shows none.
     */
    public static final String DECO_SOURCE_DECO_SHARE = "DECO_SHARE";
    public static final String DECO_SOURCE_NEW_TEMPLATES = "NEW_TEMPLATES";
    /**
     * Request codes that let onRequestPermissionsResult tell a resume-time request from one made
     * by tapping the camera button.
     */
    static final int PERMISSIONS_REQUEST_ONRESUME = 400;
    static final int PERMISSIONS_REQUEST_ONCLICKCAMERA = 401;
    /**
     * Time of the last result for a resume-time request; it starts at 0, so on the first resume
     * the delta is huge and the request goes ahead.
     */
    private long mTimeMillis_onRequestPermissionsResult;

    /**
     * Both deco fields are kept non-null by their setters, so callers may call equals on them
     * directly.
     */
    private String mDecoSource = "";
    private String mDecoString = "";

    /**
     * Static, so it is shared by every instance; it is written in onActivityResult just before
     * action_DecoActivity_from_camera reads it.
     */
    private static Uri mOutputFileUri = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        if(!MyPermissionHelper.isGranted(this)) {
            // Throttle: if a result arrived at 1000 ms and the activity resumes at 5000 ms, the
            // delta is 4000, below 10000, so no request is made. Without this, resuming right
            // after the system permission dialog closes would request again at once.
            long now = System.currentTimeMillis();
            long delta_tm = now - mTimeMillis_onRequestPermissionsResult;
            if(10000L <= delta_tm) {
                MyPermissionHelper.checkAndRequest(this, PERMISSIONS_REQUEST_ONRESUME);
            }
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case PERMISSIONS_REQUEST_ONRESUME:
                // Stamp the result time that onResume's ten-second throttle measures from.
                mTimeMillis_onRequestPermissionsResult = System.currentTimeMillis();
                break;
            case PERMISSIONS_REQUEST_ONCLICKCAMERA:
                // Replays the camera tap, so the click goes back through the fragment's onClick
                // with the new permission state.
                if(MyPermissionHelper.cameraIsGranted(this)) {
                    findViewById(R.id.btn_camera).performClick();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle i_savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(i_savedInstanceState);

        // The window feature must be requested before setContentView below, or Android rejects it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Intent extras are read first and then overridden by saved state on recreation; the
        // setters turn a missing key into "".
        setDecoSource( getIntent().getStringExtra("DECO_SOURCE") );
        setDecoString( getIntent().getStringExtra("DECO_STRING") );
        if (i_savedInstanceState != null) {
            setDecoSource( i_savedInstanceState.getString("DECO_SOURCE") );
            setDecoString( i_savedInstanceState.getString("DECO_STRING") );
        }

        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy; temporary files are cleared only on a fresh start.
        if (i_savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PlaceholderFragment.newInstanceFragment())
                    .commit();
            FileFactory file_factory = new FileFactory(this);
            file_factory.clearTmp();
        }
        MaioHelper.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the menu key's down event is consumed, by returning true before super sees it; its
        // up event and all other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the values, including the empty strings left after a
        // dialog's cancel button cleared them.
        outState.putString("DECO_SOURCE", mDecoSource);
        outState.putString("DECO_STRING", mDecoString);
    }

    private String getDecoSource() {
        return mDecoSource;
    }

    private void setDecoSource(String i_str) {
        // Null is mapped to "" so that getDecoSource().equals(...) in onActivityCreated cannot hit
        // a null.
        mDecoSource = (i_str == null) ? "" : i_str;
    }

    private String getDecoString() {
        return mDecoString;
    }

    private void setDecoString(String i_str) {
        mDecoString = (i_str == null) ? "" : i_str;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {
        static final int REQUEST_CAPTURE_IMAGE = 100;
        static final int REQUEST_GALLERY = 200;
        /**
         * Used for both the album and the camera launch, so onActivityResult treats their results
         * the same way.
         */
        static final int REQUEST_PICTURE_UTIL = 300;

        private DevicesHelper mDeviceHelper;
        private View mRootView;
        private XapkDownloadPanel mXapkDownloadPanel;
        /**
         * Created lazily by progressDialog and reused after that.
         */
        ProgressDialog mProgressDialog;

        /**
         * Handed to promoJack_download in onCreateView.
         */
        Handler mHandler;
        private Settings mSettings;

        @Override
        public void onStart() {
            super.onStart();
        }

        public static PlaceholderFragment newInstanceFragment() {
            PlaceholderFragment fragment = new PlaceholderFragment();
            return fragment;
        }

        @Override
        public void onSaveInstanceState(Bundle outState){
            super.onSaveInstanceState(outState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            FlurryAgent.logEvent("showPage-index");

            /* unmount xapk */
            Xapk xapk = Xapk.getInstance();
            // Unmounted every time the view is created, whether or not anything is mounted.
            xapk.unmount();

            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            // mRootView must be set before XapkDownloadPanel and the *_init helpers run, since
            // they all look up views through it.
            mRootView = rootView;
            mXapkDownloadPanel = new XapkDownloadPanel();

            // The container is initialised with the application context before getInstance is
            // asked for the DevicesHelper.
            SingletonContainer.init(getActivity().getApplicationContext());
            mDeviceHelper = SingletonContainer.getInstance(DevicesHelper.class);
            mHandler = new Handler();

            news_button_init();
            info_button_init();
            camera_button_init();
            album_button_init();
            item_button_init();
            recommend_button_init();
            footer_ad_init();

            /* settings */
            mSettings = Settings.getInstance(getActivity().getApplicationContext());
            mSettings.setUrl(ApplicationVars.getSettingsJsonUrl());
            Log.v(TAG, "settings url=" + ApplicationVars.getSettingsJsonUrl());
            // Both callbacks are empty, so the download's outcome has no effect on this screen.
            mSettings.setPromoJackListener(new Settings.PromoJackListener() {
                @Override
                public void onReady() {
                }

                @Override
                public void onError() {
                }
            });
            mSettings.promoJack_download("index", mHandler);

            // main_button1 re-runs onResume; the other two buttons are registered, but onClick
            // does nothing for them.
            mRootView.findViewById(R.id.main_button1).setOnClickListener(this);
            mRootView.findViewById(R.id.main_button2).setOnClickListener(this);
            mRootView.findViewById(R.id.main_button3).setOnClickListener(this);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle i_savedInstanceState) {
            Log.v(TAG, "onActivityCreated");
            super.onActivityCreated(i_savedInstanceState);
            // Casts the host to MainActivity, so this fragment works only inside that activity;
            // the source is never null, so equals is safe to call.
            String deco_src = ((MainActivity) getActivity()).getDecoSource();
            if (deco_src.equals(DECO_SOURCE_DECO_SHARE)) {
                confirm_decoshare();
            } else if (deco_src.equals(DECO_SOURCE_NEW_TEMPLATES)) {
                confirm_newtemplate();
            }
        }

        @Override
        public void onActivityResult(int i_requestCode, int i_resultCode, Intent i_data) {
            Log.v(TAG, "onActivityResult");
            super.onActivityResult(i_requestCode, i_resultCode, i_data);
            // Only a successful picture-util result is handled; a cancelled pick and any other
            // code are ignored.
            if ((REQUEST_PICTURE_UTIL == i_requestCode) && (i_resultCode == Activity.RESULT_OK)) {
                // A null i_data, or a failure launching DecoActivity, lands in the catch and is
                // only logged.
                try {
                    MainActivity.mOutputFileUri = i_data.getData();
                    action_DecoActivity_from_camera();
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult:" + e.toString());
                }
            }
        }

        @Override
        public void onClick(View v) {
            int res_id = v.getId();
            if (res_id == R.id.btn_camera) {
                // While the camera is denied, a tap starts a permission request; the activity
                // replays the tap once the result grants the camera.
                if(MyPermissionHelper.cameraIsDenied(getContext())) {
                    MyPermissionHelper.checkAndRequest(getActivity(), PERMISSIONS_REQUEST_ONCLICKCAMERA);
                } else {
                    FlurryAgent.logEvent("btn-camera");
                    action_CameraActivity_v2();
                }
            } else if (res_id == R.id.btn_album) {
                FlurryAgent.logEvent("btn-album");
                action_AlbumActivity_v2();
            } else if (res_id == R.id.btn_item) {
                FlurryAgent.logEvent("btn-item");
                action_item();
            } else if (res_id == R.id.btn_recommend) {
                FlurryAgent.logEvent("btn-moreapps");
                action_recommend();
            } else if (res_id == R.id.btn_info) {
                FlurryAgent.logEvent("btn-info");
                action_info();
            } else if (res_id == R.id.btn_news) {
                FlurryAgent.logEvent("btn-news");
                if (!ApplicationConfig.confirm_before_outside) {
                    action_news();
                } else {
                    // The message resource is found by name at run time, so ApplicationConfig's
                    // suffix selects which string variant the confirmation dialog shows.
                    String res_name = "top_dialog_news_message" + ApplicationConfig.confirm_message_suffix;
                    String pkg_name = getActivity().getApplication().getPackageName();
                    int mesg_id = getResources().getIdentifier(res_name, "string", pkg_name);
                    confirm_before_news(mesg_id);
                    Log.v(TAG, String.format("res_name=%s", res_name));
                    Log.v(TAG, String.format("pkg_name=%s", pkg_name));
                    Log.v(TAG, String.format("mesg_id=%d", mesg_id));
                }
            } else if (res_id == R.id.main_button1) {
                // Calls the fragment's own onResume, which refreshes the download panel's
                // visibility and cancels the progress dialog.
                onResume();
            } else if (res_id == R.id.main_button2) {
            } else if (res_id == R.id.main_button3) {
            }
        }

        private void action_AlbumActivity_v2() {
            IntentFactory intent_factory = new IntentFactory(getActivity());
            Intent intent = intent_factory.albumUtil();
            startActivityForResult(intent, REQUEST_PICTURE_UTIL);
        }

        private void action_CameraActivity_v2() {
            IntentFactory intent_factory = new IntentFactory(getActivity());
            Intent intent = intent_factory.cameraUtil();
            startActivityForResult(intent, REQUEST_PICTURE_UTIL);
        }

        private void action_DecoActivity_from_camera() {
            Intent intent = new Intent(getActivity(), DecoActivity.class);
            // Reads the static URI set by onActivityResult just before this call.
            String pic_uri = MainActivity.mOutputFileUri.toString();
            intent.putExtra("PICTURE_URI", pic_uri);
            // Passes the deco string kept by the activity on to DecoActivity; it is "" if none was
            // given or the user cancelled the confirmation.
            intent.putExtra("DECO_STRING", ((MainActivity) getActivity()).getDecoString());
            startActivity(intent);
        }

        private void action_item() {
            // The spinner stays up while DecoActivity starts; the fragment's onResume cancels it
            // when the user comes back.
            progressDialog(true);
            Intent intent = new Intent(getActivity(), DecoActivity.class);
            // No picture and no deco string; the ITEM extra takes the place of a picture.
            intent.putExtra("PICTURE_URI", "");
            intent.putExtra("DECO_STRING", "");
            intent.putExtra("ITEM", "stamp/index");
            startActivity(intent);
        }

        private void action_info() {
            action_infoActivity();
        }

        private void action_infoActivity() {
            Intent intent = new Intent(getActivity(), InfoActivity.class);
            getActivity().startActivity(intent);
            // Slides the info screen in from the right as it opens.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        private void action_news() {
            String url = getNewsUrl();
            Log.i(TAG, "action_new:url=" + url);
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }

        String getNewsUrl() {
            String url = getString(R.string.news_url);
            // Hour resolution: the added value stays the same within one clock hour, so cached
            // pages are reused for that hour and fetched fresh the next.
            String fmt = "yyyy-MM-dd-HH";
            return add_cacheclear_query(url, fmt);
        }

        /* cache clear
         * add a time based query
         * url?v=<time formatted by i_fmt>
         * url&v=<time formatted by i_fmt>
         *
         * with yyyy-MM-dd-HH the value changes every hour
         */
        String add_cacheclear_query(String i_url, String i_fmt) {
            // SimpleDateFormat formats the Long of milliseconds as a date in the default locale
            // and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(i_fmt);
            String query = sdf.format(System.currentTimeMillis());
            String url;
            // A URL with no query gets "?v=" appended, while one that already has a query such as
            // "a=1" gets "&v=" appended, keeping the existing parameters.
            if (query_is_empty(i_url)) {
                url = String.format("%s?v=%s", i_url, query);
            } else {
                url = String.format("%s&v=%s", i_url, query);
            }
            return url;
        }

        boolean query_is_empty(String i_url) {
            boolean f = false;
            Uri uri = Uri.parse(i_url);
            // getQuery returns null when there is no '?' and "" when the '?' has nothing after it;
            // both count as empty here.
            String query = uri.getQuery();
            if ((query == null) || (query.isEmpty())) {
                f = true;
            } else {
                f = false;
            }
            return f;
        }

        private void action_recommend() {
            action_recommendActivity_v3();
        }

        String getRecommendUrl() {
            String url = getString(R.string.recommend_url);
            String fmt = "yyyy-MM-dd-HH";
            return add_cacheclear_query(url, fmt);
        }

        /**
         * Same flow as action_news, but using the recommend URL resource.
         */
        private void action_recommendActivity_v3() {
            String url = getRecommendUrl();
            Log.i(TAG, "action_new:url=" + url);
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }

        /**
         * Unlike the v3 path, this opens the URL through ACTION_VIEW in whatever app handles it,
         * and always appends "&v=" instead of going through add_cacheclear_query.
         */
        private void action_recommendActivity_v2() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH");
            String url = getString(R.string.recommend_url)
                    + "&v=" + sdf.format(System.currentTimeMillis());
            Log.i(TAG, "action_recommendActivity : url=" + url);
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setData(Uri.parse(url));
            getActivity().startActivity(in);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }

        private void confirm_before_news(int i_mesg_id) {
            AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
            bld.setIcon(android.R.drawable.ic_dialog_alert);
            bld.setTitle(R.string.top_dialog_news_title);
            bld.setMessage(i_mesg_id);
            // Not cancelable, so the user must choose OK or Cancel; only OK opens the news page.
            bld.setCancelable(false);
            bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action_news();
                }
            });
            bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            bld.create().show();
        }

        private void confirm_decoshare() {
            AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
            bld.setIcon(android.R.drawable.ic_dialog_alert);
            bld.setTitle(R.string.top_dialog_decoshare_title);
            bld.setMessage(R.string.top_dialog_decoshare_message1);
            bld.setCancelable(false);
            // OK has no listener: the dialog just closes and the deco values stay, so a picture
            // picked next carries the deco string into DecoActivity.
            bld.setPositiveButton(android.R.string.ok, null);
            bld.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getActivity()).setDecoSource("");
                            ((MainActivity) getActivity()).setDecoString("");
                            dialog.dismiss();
                        }
                    });
            bld.create().show();
        }

        private void confirm_newtemplate() {
            AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
            bld.setIcon(android.R.drawable.ic_dialog_alert);
            bld.setTitle(R.string.newtemplate_dialog_title);
            bld.setMessage(R.string.newtemplate_dialog_message);
            bld.setCancelable(false);
            bld.setPositiveButton(android.R.string.ok, null);
            bld.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getActivity()).setDecoSource("");
                            ((MainActivity) getActivity()).setDecoString("");
                            dialog.dismiss();
                        }
                    });
            bld.create().show();
        }

        private void album_button_init() {
            // The cast and setOnClickListener need the layout to contain this view as an
            // ImageView; each *_init helper below relies on the same thing for its own view.
            ImageView v = (ImageView)mRootView.findViewById(R.id.btn_album);
            v.setOnClickListener(this);
        }

        private void camera_button_init() {
            ImageView v = (ImageView)mRootView.findViewById(R.id.btn_camera);
            v.setOnClickListener(this);
        }

        private void item_button_init() {
            ImageView v = (ImageView)mRootView.findViewById(R.id.btn_item);
            v.setOnClickListener(this);
        }

        private void footer_ad_init() {
            // With ads disabled the footer views are left as the layout defines them; otherwise
            // AdUtil gets the footer layout, its WebView, its AdView and the key "home_footer".
            if(ApplicationConfig.ad_enabled) {
                View layout = mRootView.findViewById(R.id.home_footer);
                WebView webView = (WebView)mRootView.findViewById(R.id.home_footer_webview);
                AdView adView = (AdView)mRootView.findViewById(R.id.home_footer_adView);
                AdUtil.init(getActivity(), layout, webView, adView, "home_footer");
            }
        }

        private void info_button_init() {
            ImageView v = (ImageView)mRootView.findViewById(R.id.btn_info);
            v.setOnClickListener(this);
        }

        private void news_button_init() {
            ImageView v = (ImageView)mRootView.findViewById(R.id.btn_news);
            v.setOnClickListener(this);
        }

        private void recommend_button_init() {
            ImageView v = (ImageView)mRootView.findViewById(R.id.btn_recommend);
            v.setOnClickListener(this);
            // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the other buttons
            // do not shift.
            if(ApplicationConfig.home_recommend_enabled) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }

        public void progressDialog(boolean f) {
            // Created on the first call only; later calls just show or cancel the same dialog.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setTitle("");
                mProgressDialog.setMessage("");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            Log.v(TAG, "progressDialog="+f);
            if (f) {
                mProgressDialog.show();
            } else {
                // Reached from every fragment onResume, including when the dialog was never shown.
                mProgressDialog.cancel();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // mXapkDownloadPanel is built in onCreateView, which runs before onResume, so it is
            // set by the time this line runs.
            mXapkDownloadPanel.onResume();

            // cancel the progress dialog when resumed
            progressDialog(false);
        }

        /**
         * Panel that offers the expansion-file download; as an inner class it reads the fragment's
         * mRootView, so it must be constructed after that field is set.
         */
        class XapkDownloadPanel {
            LinearLayout mView;
            Xapk mXapk;

            public XapkDownloadPanel() {
                init();
            }

            public void onResume() {
                // Re-checked on each resume, so the panel disappears once the file exists, for
                // example after returning from the downloader.
                if(visible()) {
                    show();
                } else {
                    hide();
                }
            }

            public void init() {
                mView = (LinearLayout)mRootView.findViewById(R.id.top_xapk_download_panel);
                // Inflates the download widget into the panel; the button lookup below through
                // mRootView works only after this addView.
                mView.addView(getActivity().getLayoutInflater().inflate(R.layout.widget_xapk, null));

                /* onClick : Xapk Downloader Activity */
                mRootView.findViewById(R.id.xapk_download_button)
                         .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), XapkDownloaderActivity.class);
                        startActivity(intent);
                    }
                });

                // Must be assigned before visible() is called just below, because visible() reads
                // mXapk.
                mXapk = Xapk.getInstance();
                if(visible()) {
                    show();
                } else {
                    hide();
                }
            }

            public boolean visible() {
                boolean f = false;
                // Shown only when the xapk feature is enabled and the file does not exist yet;
                // disabled means hidden, whatever the file state.
                if(!ApplicationConfig.xapk_main_enabled) {
                    f = false;
                }else if(mXapk.exists()) {
                    f = false;
                } else {
                    f = true;
                }
                return f;
            }

            public void show() {
                mView.setVisibility(View.VISIBLE);
            }

            public void hide() {
                // INVISIBLE keeps the panel's space in the layout, as recommend_button_init does
                // for its button.
                mView.setVisibility(View.INVISIBLE);
            }
        }
    } // end of public static class PlaceholderFragment extends Fragment implements View.OnClickListener
} // end of public class MainActivity extends FragmentActivity
