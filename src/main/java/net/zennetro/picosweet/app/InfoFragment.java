/*
 * Builds the info screen: onCreateView inflates the layout, stores its root in mRootView, then
 * runs a series of init methods that look up child views under that root and wire them to actions.
 * Those actions close the host activity with a slide transition, open a mail composer, pass share
 * text to SocialUtil, open the terms page in WebViewActivity, or open an external site, first
 * asking for confirmation when ApplicationConfig says so. Every init method reads mRootView, so
 * each must run after it is assigned. The ad footer is set up last, and only when ads are enabled.
 */
package net.zennetro.picosweet.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.AdUtil;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.BitmapUtil;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.SocialUtil;

public class InfoFragment extends Fragment {
    static final String TAG = "InfoFragment";
    /**
     * Root of the inflated layout. It is null until onCreateView runs, and every *_init method
     * dereferences it, so calling any of them earlier throws NullPointerException.
     */
    private View mRootView;

    /**
     * Takes no arguments and attaches no Bundle, so the fragment carries no arguments to restore.
     */
    public static InfoFragment newInstanceFragment() {
        InfoFragment fragment = new InfoFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        // Assigned before the init calls below because each of them finds its views through this
        // field.
        mRootView = rootView;

        key_init();
        back_button_init();
        title_init();
        social_init();
        website_url_button_init();
        ad_mail_button_init();
        dev_url_button_init();
        version_init();

        // Runs after the other inits and does nothing when ads are disabled, so the footer keeps
        // whatever state the layout gives it.
        footer_ad_init();

        return rootView;
    }

    /**
     * Finishes the host activity, then overrides its transition so the screen slides out to the
     * right. The override must follow finish() to apply to this exit. Both the back key and the
     * back image call this.
     */
    public void action_close() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Sends ACTION_SENDTO with a fixed mailto address to whatever app handles it. startActivity
     * throws ActivityNotFoundException when no app can handle it, and nothing here catches that.
     */
    public void action_ad_mail() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:contact@developer.example"));
        startActivity(i);
    }

    private void action_share_facebook() {
        // The second argument is an empty string and the third is the localized share text;
        // SocialUtil decides what is actually posted.
        SocialUtil.facebook(getActivity(), "", getString(R.string.info_share_facebook_text));
    }

    private void action_share_twitter() {
        SocialUtil.twitter(getActivity(), "", getString(R.string.info_share_twitter_text));
    }

    private void action_share_line() {
        SocialUtil.line(getActivity(), getString(R.string.info_share_line_text));
    }

    public void action_show_terms() {
        try {
            // Looks the terms URL up by resource name at run time rather than through R. If no
            // string has that name, getIdentifier returns 0 and getString throws. The catch below
            // only prints the trace, so the tap then does nothing.
            int res_id = getResources().getIdentifier("info_terms_url", "string", getActivity().getPackageName());
            String uri = getString(res_id);
            Intent i = new Intent(getActivity(), WebViewActivity.class);
            // WebViewActivity reads this "url" extra in onCreate and loads it. No animation extras
            // are set, so its finish() keeps the default transition.
            i.putExtra("url", uri);
            getActivity().startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // INIT -----

    public void footer_ad_init() {
        if (ApplicationConfig.ad_enabled) {
            View layout = mRootView.findViewById(R.id.info_footer);
            WebView webView = (WebView)mRootView.findViewById(R.id.info_footer_webview);
            AdView adView = (AdView)mRootView.findViewById(R.id.info_footer_adView);
            // AdUtil receives the footer container, a WebView, an AdView and the placement key
            // "info_footer", and decides which view to use.
            AdUtil.init(getActivity(), layout, webView, adView, "info_footer");
        }
    }

    public void key_init() {
        // The root must be focusable in touch mode and hold focus, or the key listener below never
        // receives key events.
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only for key-down BACK and MENU, which consumes them. Key-up events
                // and all other keys return false and pass on. MENU is swallowed with no action,
                // so it opens nothing on this screen.
                boolean f = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        action_close();
                        f = true;
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        f = true;
                        break;
                    }
                }
                return f;
            }
        });
    }

    public void social_init() {
        // When info_social_enabled is false nothing here runs: no listeners are attached and both
        // the title and the share row keep the visibility the layout gives them.
        if (ApplicationConfig.info_social_enabled) {
            mRootView.findViewById(R.id.info_share_text_title).setVisibility(View.VISIBLE);
            View v;
            v = mRootView.findViewById(R.id.info_share_layout_facebook);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action_share_facebook();
                }
            });
            v = mRootView.findViewById(R.id.info_share_layout_twitter);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action_share_twitter();
                }
            });
            v = mRootView.findViewById(R.id.info_share_layout_line);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action_share_line();
                }
            });
            // The share row is made visible only after all three listeners are attached.
            mRootView.findViewById(R.id.info_share_layout).setVisibility(View.VISIBLE);
        }
    }

    private void ad_mail_button_init() {
        Button btn = (Button)mRootView.findViewById(R.id.info_ad_mail_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_ad_mail();
            }
        });
    }

    private void back_button_init() {
        // Prepares a pressed effect from one drawable: a 50x50 bitmap with 100x100 params for the
        // normal state, and a 40x40 bitmap with 80x80 params and four 10 offsets while pressed.
        // The touch listener swaps between the two pairs.
        Bitmap bm_up = BitmapUtil.convertToBitmapFromResource(50, 50, R.drawable.info_back, getResources());
        Bitmap bm_down = BitmapUtil.convertToBitmapFromResource(40, 40, R.drawable.info_back, getResources());
        RelativeLayout.LayoutParams params_up = BitmapUtil.setLayoutParamsForRelative(100, 100, 0, 0, 0, 0);
        RelativeLayout.LayoutParams params_down = BitmapUtil.setLayoutParamsForRelative(80, 80, 10, 10, 10, 10);
        final ImageView imgv = (ImageView)mRootView.findViewById(R.id.info_back);
        imgv.setImageBitmap(bm_up);
        imgv.setLayoutParams(params_up);
        imgv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView im = (ImageView)v;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    im.setImageBitmap(bm_down);
                    im.setLayoutParams(params_down);
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL restores the normal state too, so a drag off the image does not leave it
                // shrunk.
                case MotionEvent.ACTION_CANCEL:
                    im.setImageBitmap(bm_up);
                    im.setLayoutParams(params_up);
                    break;
                }
                // Returns false so the touch is not consumed and the click listener below still
                // gets the tap that closes the screen. Returning true would keep the visual swap
                // but stop the close.
                return false;
            }
        });
        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_close();
            }
        });
    }

    private void confirm_as_necessary_and_show_website(final String i_url) {
        // When confirm_before_outside is false the site opens at once. Otherwise the message id is
        // found by name: the fixed prefix plus confirm_message_suffix. For example, a suffix "_b"
        // looks up top_dialog_external_web_message_b. The log line shows 0 when no string has that
        // name.
        if (!ApplicationConfig.confirm_before_outside) {
            show_website(i_url);
        } else {
            int mesg_id = getResources().getIdentifier("top_dialog_external_web_message" + ApplicationConfig.confirm_message_suffix,
                    "string", getActivity().getPackageName());
            Log.v(TAG, String.format("mesg_id=%d", mesg_id));
            confirm_and_show_website(mesg_id, i_url);
        }
    }

    private void confirm_and_show_website(int i_mesg_id, final String i_url) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(i_mesg_id);
        // Not cancelable, so back and outside taps do nothing. The user must choose OK, which
        // opens the URL, or Cancel, which only dismisses the dialog.
        bld.setCancelable(false);
        bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                show_website(i_url);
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

    private void dev_url_button_init() {
        mRootView.findViewById(R.id.info_dev_url_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This link's URL is fixed in code, unlike the website button, which reads its URL
                // from the view's tag.
                confirm_as_necessary_and_show_website("http://developer.example");
            }
        });
    }

    private void show_website(final String i_url) {
        // Sends ACTION_VIEW for the URL, usually opening an external browser. No check is made
        // that any app can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(i_url));
        startActivity(i);
    }

    private void title_init() {
        TextView txtv = (TextView)mRootView.findViewById(R.id.info_text_title);
        // Builds the typeface from an asset each time the view is created. createFromAsset throws
        // if the asset file is missing.
        txtv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Noteworthy-Bold.otf"));
    }

    private void website_url_button_init() {
        Button btn = (Button)mRootView.findViewById(R.id.info_website_url);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target URL is the button's tag, so it is configured wherever the view is
                // defined rather than here.
                String url = (String)v.getTag();
                confirm_as_necessary_and_show_website(url);
            }
        });
    }

    private void version_init() {
        TextView txtv = (TextView)mRootView.findViewById(R.id.info_ver_num);
        PackageInfo pkinfo = null;
        try {
            // Reads this app's own package info with flags 0. On NameNotFoundException the error
            // is logged, pkinfo stays null, and the version text is left as the layout sets it.
            pkinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        if (pkinfo != null) {
            txtv.setText(String.format("Version %s", pkinfo.versionName));
        }
    }

}
