/*
 * Shows the finished decorated picture and lets the user send it by mail, to social apps, or
 * through any app that accepts images, with optional ad slots. onCreateView reads the deco string
 * and picture path from the hosting ShareActivity, inflates the layout, loads the bitmap and
 * points the share icons at this fragment's onClick. onClick logs a Flurry event and dispatches by
 * view id to a do_* method. Icons whose app is_installed cannot find are dimmed and made
 * non-clickable, and MyOnTouchListener shrinks each button while it is pressed. Back returns to
 * the previous screen, while home goes back to MainActivity, asking first if the deco string is
 * still being edited.
 */
package net.zennetro.picosweet.deco;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.AdUtil;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.DecoStringUtil;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.MyFlurryAgent;
import net.zennetro.picosweet.util.SocialUtil;
import net.zennetro.picosweet.util.UriForFile;

/**
 * 共有画面のフラグメント
 */
public class ShareFragment extends Fragment implements View.OnClickListener  {

    private static final String TAG = "ShareFragment";

    /**
     * Sent as the mail and share subject and passed to each SocialUtil call.
     */
    private final String subject = "picosweet";

    /**
     * Both start empty and are filled in onCreateView before anything reads them, so every share
     * action uses the values taken from the activity at view creation.
     */
    private String mDecoString = "";
    private String mDecoPicturePath = "";

    /**
     * Kept so init_decopicture and the ad setup methods can look up views after onCreateView has
     * returned.
     */
    private View mRootView;

    private RelativeLayout mTopBarRelativeLayout;
    private ImageView mTopBackImage;
    private TextView mShareTitle;

    private ImageView mSocialIconMail;
    private ImageView mSocialIconFacebook;
    private ImageView mSocialIconTwitter;
    private ImageView mSocialIconLine;
    private ImageView mSocialIconInstagram;
    private ImageView mSocialIconOther;
    private ImageView mSocialIconTolot;



    /**
     * コンストラクタ
     */
    public ShareFragment(){
        super();
    }

    /**
     * このクラスのインスタンスを生成する。
     */
    static public ShareFragment newInstanceFragment(){
        ShareFragment shareFragment = new ShareFragment();
        return shareFragment;
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlurryAgent.logEvent("showPage-sharePhoto");

        // The cast requires the host to be a ShareActivity; any other host throws
        // ClassCastException here.
        mDecoString = ((ShareActivity)getActivity()).getDecoString();
        mDecoPicturePath = ((ShareActivity)getActivity()).getDecoPicturePath();

        Log.i(TAG, "DecoString=" + mDecoString);
        Log.i(TAG, "DecoPicturePath=" + mDecoPicturePath);


        View rootView = inflater.inflate(R.layout.fragment_share, container, false);
        mRootView = rootView;


        // The OnKeyListener only receives keys while the view has focus, so the root is made
        // focusable in touch mode and given focus before the listener is attached.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;


                // Only key-down is handled; returning true consumes back and menu so they are not
                // passed on, while other keys and all key-up events return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            ShareFragment.this.do_back();
                            ret = true;
                            break;
                        case KeyEvent.KEYCODE_MENU:
                            ret = true;
                            break;
                    }
                }

                return ret;
            }
        });


        mTopBackImage = (ImageView)rootView.findViewById(R.id.share_back_button);
        // Each view gets its own MyOnTouchListener, because the listener caches the layout params
        // of the first view it touches.
        mTopBackImage.setOnTouchListener(new MyOnTouchListener());
        mTopBackImage.setOnClickListener(this);

        ImageView imgv = (ImageView)rootView.findViewById(R.id.share_home_button);
        imgv.setOnTouchListener(new MyOnTouchListener());
        imgv.setOnClickListener(this);


        mShareTitle = (TextView)rootView.findViewById(R.id.share_title_text);
        // The typeface is built from a font asset that has to be packaged with the app.
        mShareTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Chalkduster.ttf"));

        // Needs mRootView to be set first, because it looks the image view up through it.
        this.init_decopicture();

        mSocialIconMail = (ImageView)rootView.findViewById(R.id.share_social_icon_mail);
        mSocialIconFacebook = (ImageView)rootView.findViewById(R.id.share_social_icon_facebook);
        mSocialIconTwitter = (ImageView)rootView.findViewById(R.id.share_social_icon_twitter);
        mSocialIconLine = (ImageView)rootView.findViewById(R.id.share_social_icon_line);
        mSocialIconInstagram = (ImageView)rootView.findViewById(R.id.share_social_icon_instagram);
        mSocialIconOther = (ImageView)rootView.findViewById(R.id.share_social_icon_other);
        mSocialIconTolot = (ImageView)rootView.findViewById(R.id.share_social_icon_tolot);

        this.setup_social_mail();
        this.setup_social_facebook();
        this.setup_social_twitter();
        this.setup_social_line();
        this.setup_social_instagram();
        this.setup_social_other();

        // When the feature is off the icon is removed from the layout (GONE, not just hidden) and
        // never gets a click listener.
        if(ApplicationConfig.social_tolot_enabled){
            this.setup_social_tolot();
        }else{
            mSocialIconTolot.setVisibility(View.GONE);
        }

        // Each ad setup method also checks ad_enabled itself, so calling it directly is still
        // governed by the flag.
        if(ApplicationConfig.ad_enabled) {
            this.setup_adstir_share_center();
        }
        if(ApplicationConfig.ad_enabled) {
            this.setup_adstir_share_footer();
        }

        // Centred short toast shown each time the view is created.
        Toast toast = Toast.makeText(getActivity(), R.string.share_first_message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();


        return rootView;
    }



    void init_decopicture(){
        ImageView imgv = (ImageView)mRootView.findViewById(R.id.share_saved_image);

        // BitmapFactory.decodeFile returns null when the path cannot be decoded, for example an
        // empty path, and setImageBitmap(null) then leaves the image view empty. The file is
        // decoded at full resolution.
        Bitmap bm = BitmapFactory.decodeFile(mDecoPicturePath);
        imgv.setImageBitmap(bm);
    }



    /**
     * ソーシャル機能設定：メール
     */
    protected void setup_social_mail(){
        mSocialIconMail.setOnClickListener(this);
        mSocialIconMail.setOnTouchListener(new MyOnTouchListener());
    }

    /**
     * ソーシャル機能設定：Facebook
     */
    protected void setup_social_facebook(){
        mSocialIconFacebook.setOnClickListener(this);
        mSocialIconFacebook.setOnTouchListener(new MyOnTouchListener());

        // This check must run after setOnClickListener, because setting a click listener makes the
        // view clickable again. Passing the int 70 picks ImageView.setAlpha(int), whose scale is 0
        // to 255, so the icon shows at about 27 percent opacity.
        if(!is_installed("facebook")){
            mSocialIconFacebook.setClickable(false);
            mSocialIconFacebook.setPressed(false);
            mSocialIconFacebook.setAlpha(70);
        }
    }

    /**
     * ソーシャル機能設定：Twitter
     */
    protected void setup_social_twitter(){
        mSocialIconTwitter.setOnClickListener(this);
        mSocialIconTwitter.setOnTouchListener(new MyOnTouchListener());

        if(!is_installed("twitter")){
            mSocialIconTwitter.setClickable(false);
            mSocialIconTwitter.setPressed(false);
            mSocialIconTwitter.setAlpha(70);
        }
    }

    /**
     * ソーシャル機能設定：LINE
     */
    protected void setup_social_line(){
        mSocialIconLine.setOnClickListener(this);
        mSocialIconLine.setOnTouchListener(new MyOnTouchListener());
    }

    /**
     * ソーシャル機能設定：Instagram
     */
    protected void setup_social_instagram(){
        mSocialIconInstagram.setOnClickListener(this);
        mSocialIconInstagram.setOnTouchListener(new MyOnTouchListener());

        if(!is_installed("instagram")){
            mSocialIconInstagram.setClickable(false);
            mSocialIconInstagram.setPressed(false);
            mSocialIconInstagram.setAlpha(70);
        }
    }

    /**
     * ソーシャル機能設定：その他
     */
    protected void setup_social_other(){
        mSocialIconOther.setOnClickListener(this);
        mSocialIconOther.setOnTouchListener(new MyOnTouchListener());
    }

    /**
     * ソーシャル機能設定：Tolot
     */
    protected void setup_social_tolot(){
        mSocialIconTolot.setOnClickListener(this);
        mSocialIconTolot.setOnTouchListener(new MyOnTouchListener());
    }

    /**
     * Adstir設定:共有画面中央
     */
    public void setup_adstir_share_center(){
        if(ApplicationConfig.ad_enabled) {
            View layout = mRootView.findViewById(R.id.share_center);
            WebView webView = (WebView) mRootView.findViewById(R.id.share_center_webview);
            AdView adView = (AdView) mRootView.findViewById(R.id.share_center_adView);
            // Hands the container, web view and AdView to AdUtil together with the slot key that
            // tells the two placements apart.
            AdUtil.init(getActivity(), layout, webView, adView, "share_center");
        }
    }

    /**
     * Adstir設定：共有画面フッター
     */
    public void setup_adstir_share_footer(){
        if(ApplicationConfig.ad_enabled) {
            View layout = mRootView.findViewById(R.id.share_footer);
            WebView webView = (WebView) mRootView.findViewById(R.id.share_footer_webview);
            AdView adView = (AdView) mRootView.findViewById(R.id.share_footer_adView);
            AdUtil.init(getActivity(), layout, webView, adView, "share_footer");
        }
    }



    /**
     * OnClickListenerのコールバック
     */
    @Override
    public void onClick(View v) {
        // Ids that match no branch are ignored; the home branch decides whether a confirmation
        // dialog comes first.
        int res_id = v.getId();

        if(res_id == R.id.share_back_button){
            FlurryAgent.logEvent("btn-backToEditPhoto");
            this.do_back();
        }
        else if(res_id == R.id.share_social_icon_mail){
            MyFlurryAgent.logEventWithParameters("btn-share", "button", "Mail");
            this.do_social_mail();
        }
        else if(res_id == R.id.share_social_icon_facebook){
            MyFlurryAgent.logEventWithParameters("btn-share", "button", "Facebook");
            this.do_social_facebook();
        }
        else if(res_id == R.id.share_social_icon_twitter){
            MyFlurryAgent.logEventWithParameters("btn-share", "button", "Twitter");
            this.do_social_twitter();
        }
        else if(res_id == R.id.share_social_icon_line){
            MyFlurryAgent.logEventWithParameters("btn-share", "button", "LINE");
            this.do_social_line();
        }
        else if(res_id == R.id.share_social_icon_instagram){
            MyFlurryAgent.logEventWithParameters("btn-share", "button", "Instagram");
            this.do_social_instagram();
        }
        else if(res_id == R.id.share_social_icon_other){
            MyFlurryAgent.logEventWithParameters("btn-share", "button", "OtherApps");
            this.do_social_other();
        }
        else if(res_id == R.id.share_social_icon_tolot){
            MyFlurryAgent.logEventWithParameters("btn-share", "button", "Tolot");
            this.do_social_tolot();
        }
        else if(res_id == R.id.share_home_button){
            FlurryAgent.logEvent("btn-toHome");
            // Unsaved editing state is judged from the deco string that was captured in
            // onCreateView.
            if(this.decoIsBeingEdited()) {
                this.confirm_do_home();
            }else{
                this.do_home();
            }
        }
    }

    /**
     * 戻るボタンタップ処理
     */
    public void do_back(){
        // overridePendingTransition has to come right after finish to replace the default exit
        // animation; sliding left-in and right-out makes the move look like a step backwards.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * ソーシャル機能：メール
     */
    public void do_social_mail(){
        String mail_message = getString(R.string.share_social_mail_message);
        String recipientEmail = "";

        // ACTION_SENDTO with a mailto: data Uri limits the targets to mail apps; the empty
        // recipient leaves the address for the user to fill in.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setType("application/image");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, mail_message);
        // This path builds a plain file Uri, while Facebook, Twitter, Instagram and the generic
        // share all go through getUriForPath.
        Uri uri = Uri.fromFile(new File(mDecoPicturePath));
        mailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // Intent.setData clears any type set earlier, so after this call the intent carries only
        // the mailto: data and mail apps are matched by that scheme.
        mailIntent.setData(Uri.parse("mailto:"+recipientEmail));

        // Uses request code 3, the same code as the generic share in do_social_other.
        startActivityForResult(mailIntent, 3);
    }

    /**
     * ソーシャル機能：Facebook
     */
    public void do_social_facebook(){
        do_social_facebook_v1();
    }

    /**
     * ソーシャル機能：Facebook / バージョン１
     */
    public void do_social_facebook_v1(){
        String message = getString(R.string.share_social_facebook_message);
        // The Uri comes from UriForFile and is handed to SocialUtil as a string.
        Uri uri = getUriForPath(mDecoPicturePath);

        SocialUtil.facebook(getActivity(), this.subject, message, uri.toString());
    }

    /**
     * ソーシャル機能：Twitter
     */
    public void do_social_twitter(){
        do_social_twitter_v1();
    }

    /**
     * ソーシャル機能：Twitter / バージョン１
     */
    public void do_social_twitter_v1(){
        String message = getString(R.string.share_social_twitter_message);
        Uri uri = getUriForPath(mDecoPicturePath);

        SocialUtil.twitter(getActivity(), this.subject, message, uri.toString());
    }

    /**
     * ソーシャル機能：LINE
     */
    public void do_social_line(){
        Intent line = new Intent();
        line.setAction(Intent.ACTION_VIEW);
        Uri uriLine = Uri.parse("line://msg/image/" + mDecoPicturePath);
        line.setData(uriLine);

        try {
            this.startActivity(line);
        }
        catch(ActivityNotFoundException e) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationConfig.social_line_install_url)));
        }
    }

    /**
     * ソーシャル機能：Instagram
     */
    public void do_social_instagram(){
        do_social_instagram_v1();
    }

    /**
     * ソーシャル機能：Instagram / バージョン１
     */
    public void do_social_instagram_v1(){
        String message = getString(R.string.share_social_instagram_message);
        Uri uri = getUriForPath(mDecoPicturePath);

        SocialUtil.instagram(getActivity(), this.subject, message, uri.toString());
    }

    /**
     * ソーシャル機能：その他
     */
    public void do_social_other(){
        String other_message = getString(R.string.share_social_other_message);

        Intent other = new Intent(android.content.Intent.ACTION_SEND);
        other.setType("image/*");
        other.putExtra(Intent.EXTRA_SUBJECT, this.subject);
        other.putExtra(Intent.EXTRA_TEXT, other_message);
        Uri uri = getUriForPath(mDecoPicturePath);
        other.putExtra(Intent.EXTRA_STREAM, uri);
        startActivityForResult(other, 3);
    }

    /**
     * ソーシャル機能：Tolot
     */
    public void do_social_tolot(){

    }


    /**
     * アプリインストールチェック
     */
    private boolean is_installed(String i_app_name){
        boolean f = false;

        // Reads the installed applications and uses only their package names.
        List<ApplicationInfo> list = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo app : list) {
            // This is a case-sensitive substring match, so any package whose name contains the
            // given word counts, and an empty list gives false. For example, with "twitter" any
            // package that has "twitter" anywhere in its name passes.
            if((app.packageName).contains(i_app_name)) {
                f=true;
                break;
            }
        }

        return f;
    }

    /**
     * ホーム
     */
    void do_home(){
        Intent intent = new Intent(
                getActivity(),
                MainActivity.class
        );
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task every activity
        // above it is finished, which removes this screen and the ones stacked on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * ホーム実行（確認）
     */
    void confirm_do_home(){
        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(getActivity());
        dlgbuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dlgbuilder.setTitle(R.string.share_dialog_title_home);
        dlgbuilder.setMessage(R.string.share_dialog_message_home);
        // The dialog cannot be closed with back or an outside tap, so the user has to pick OK,
        // which goes home, or Cancel, which just closes the dialog.
        dlgbuilder.setCancelable(false);
        dlgbuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareFragment.this.do_home();
                    }
                });
        dlgbuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = dlgbuilder.create();
        dialog.show();
    }


    /**
     * Delegates to DecoStringUtil; the result picks between going home at once and asking first in
     * confirm_do_home.
     */
    boolean decoIsBeingEdited(){
        return DecoStringUtil.isBeingEdited(mDecoString);
    }


    /**
     * OnTouchListener
     * 　タッチ時に画像のサイズを微調整する
     */
    static class MyOnTouchListener implements View.OnTouchListener {
        LinearLayout.LayoutParams mParamsUp;
        LinearLayout.LayoutParams mParamsDown;

        /**
         * Scale applied to width and height while pressed; 0.8 turns a 100-pixel button into 80
         * pixels.
         */
        float mScale = 0.8f;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The full-size params are captured on the first press only, after layout, and
                    // both sets are then reused for every later touch. The math expects width and
                    // height to be fixed pixel sizes.
                    if(mParamsUp == null) {
                        save_params_up(v);
                        calc_params_down();
                    }
                    on_down(v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Cancel restores the full size too, so a gesture taken over by a parent does not
                // leave the button shrunk.
                case MotionEvent.ACTION_UP:
                    on_up(v);
                    break;
            }

            // Returning false leaves the event unconsumed, so the view's normal handling still
            // runs and the OnClickListener still fires.
            return false;
        }

        void save_params_up(View v){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
            // The values are copied into a new object because on_down changes the live params
            // object in place; holding a reference would lose the original size.
            mParamsUp = new LinearLayout.LayoutParams(0, 0);
            mParamsUp.width = params.width;
            mParamsUp.height = params.height;
            mParamsUp.leftMargin = params.leftMargin;
            mParamsUp.topMargin = params.topMargin;
            mParamsUp.rightMargin = params.rightMargin;
            mParamsUp.bottomMargin = params.bottomMargin;
        }

        void calc_params_down(){
            // The freed space is split between the two sides, and any odd pixel goes to the right
            // or bottom. Example: a width of 101 and height of 60 give dn_w 80, dn_l 10, dn_r 11,
            // then dn_h 48, dn_t 6, dn_b 6. Each total stays the same as the full size.
            int dn_w = (int)(mParamsUp.width * mScale);
            int dn_h = (int)(mParamsUp.height * mScale);
            int dn_l = (mParamsUp.width - dn_w) / 2;
            int dn_t = (mParamsUp.height - dn_h) / 2;
            int dn_r = mParamsUp.width - dn_w - dn_l;
            int dn_b = mParamsUp.height - dn_h - dn_t;

            // The original margins are added on top, so the pressed button stays in the same spot
            // inside its parent.
            dn_l = dn_l + mParamsUp.leftMargin;
            dn_t = dn_t + mParamsUp.topMargin;
            dn_r = dn_r + mParamsUp.rightMargin;
            dn_b = dn_b + mParamsUp.bottomMargin;

            mParamsDown = new LinearLayout.LayoutParams(0, 0);
            mParamsDown.width = dn_w;
            mParamsDown.height = dn_h;
            mParamsDown.leftMargin = dn_l;
            mParamsDown.topMargin = dn_t;
            mParamsDown.rightMargin = dn_r;
            mParamsDown.bottomMargin = dn_b;
        }

        void on_down(View v){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
            // Width is used as the marker for the current state, which skips a redundant
            // setLayoutParams and relayout when the view is already shrunk.
            if(params.width != mParamsDown.width) {
                params.width = mParamsDown.width;
                params.height = mParamsDown.height;
                params.leftMargin = mParamsDown.leftMargin;
                params.topMargin = mParamsDown.topMargin;
                params.rightMargin = mParamsDown.rightMargin;
                params.bottomMargin = mParamsDown.bottomMargin;
                v.setLayoutParams(params);
            }
        }

        void on_up(View v){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
            // Restores the cached full-size values only when the width shows the view is still
            // shrunk.
            if(params.width != mParamsUp.width) {
                params.width = mParamsUp.width;
                params.height = mParamsUp.height;
                params.leftMargin = mParamsUp.leftMargin;
                params.topMargin = mParamsUp.topMargin;
                params.rightMargin = mParamsUp.rightMargin;
                params.bottomMargin = mParamsUp.bottomMargin;
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * 画像のUriを取得する
     */
    private Uri getUriForPath(String path) {
        File file = new File(path);
        // The application context is passed to UriForFile, which builds the Uri for the file at
        // the given path.
        Uri uri = UriForFile.get(getActivity().getApplicationContext(), file);
        return uri;
    }


}
