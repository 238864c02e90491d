/*
 * Shows a full-screen splash, then after ApplicationConfig.SPLASH_TIME_OUT milliseconds opens
 * MainActivity and finishes itself. Before the timer starts, onCreate stores a default settings
 * JSON URL in ApplicationVars and inspects the launching intent. For a VIEW intent whose data
 * starts with "pico:", the URL is decoded, kept as a share string when it has a non-empty tpl
 * parameter, and its settings parameter replaces the stored settings URL. The share string then
 * goes to MainActivity as extras. stop_timer can keep the splash up, and onDestroy removes any
 * pending runnable so it cannot fire after the activity is gone.
 */
package net.zennetro.picosweet.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.ApplicationVars;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.SettingsJsonUrl;
import net.zennetro.picosweet.util.StringUtil;

public class SplashActivity extends Activity
{
    static final String TAG = "SplashActivity";

    /**
     * Stays empty unless a pico: link with a tpl parameter launched the activity; a non-empty
     * value makes show_main_activity add the share extras.
     */
    protected String mDecoShareString = "";

    /**
     * Once stop_timer sets this, nothing resets it: start_timer posts nothing and a pending
     * on_timer does nothing, so the splash stays until something else leaves it.
     */
    protected boolean mKeepSplash = false;
    public Handler mHandler = new Handler();
    /**
     * The same Runnable instance is posted in start_timer and removed in onDestroy, which is what
     * lets removeCallbacks find it.
     */
    public Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            on_timer();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session is started here only on API 13 (HONEYCOMB_MR2) and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ApplicationConfig.facebook_enabled) {
            AppEventsLogger.activateApp(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ApplicationConfig.facebook_enabled) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mHandler.removeCallbacks(this.mRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("showPage-splash");

        // Window flags and the no-title feature are applied before setContentView, because
        // requestWindowFeature throws once content has been set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Must run before start_timer so the share string and settings URL are ready by the time
        // the timer can fire.
        set_decoShareString();

        start_timer();
    }

    public void start_timer()
    {
        if (!this.mKeepSplash) {
            this.mHandler.postDelayed(this.mRunnable, ApplicationConfig.SPLASH_TIME_OUT);
        }
    }

    public void stop_timer()
    {
        this.mKeepSplash = true;
    }

    protected void on_timer()
    {
        if (!this.mKeepSplash) {
            show_main_activity();
        }
    }

    protected void show_main_activity()
    {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task. The finish()
        // below takes the splash off the back stack, so back never returns to it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if ((this.mDecoShareString != null) && (this.mDecoShareString != "")) {
            i.putExtra("DECO_SOURCE", "DECO_SHARE");
            i.putExtra("DECO_STRING", this.mDecoShareString);
            Log.i(TAG, String.format("show_main_activity mDecoShareString = %s", this.mDecoShareString));
        }
        startActivity(i);
        finish();
    }

    /**
     * Maps the SIM operator name to one of three short keys by exact, case-sensitive lookup. Any
     * other name, including an empty one, yields "unknown".
     */
    protected String get_carrier() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String spn = tm.getSimOperatorName();
        Log.i(TAG, String.format("get_carrier:spn=%s", spn));

        HashMap <String, String> carrier_from_spn = new HashMap<String, String>();
        carrier_from_spn.put("SoftBank", "softbank");
        carrier_from_spn.put("NTT DOCOMO", "docomo");
        carrier_from_spn.put("au", "au");

        String carrier_name = "unknown";
        carrier_name = carrier_from_spn.get(spn);
        if (carrier_name == null){ carrier_name ="unknown"; }
        return carrier_name;
    }
    protected void set_decoShareString()
    {
        SettingsJsonUrl jsonUrl = new SettingsJsonUrl();
        // The configured format and date format are stored first as the default, so
        // ApplicationVars holds a settings URL even when no link launched the app.
        jsonUrl.setUrl(ApplicationConfig.SETTINGS_ANDROID_JSON_URL_FORMAT);
        jsonUrl.setDateFormat(ApplicationConfig.SETTINGS_ANDROID_JSON_URL_DATEFORMAT);
        ApplicationVars.setSettingsJsonUrl(jsonUrl);

        Intent intent = getIntent();
        String action = intent.getAction();
        String url = "";

        // get url scheme
        if (intent.getData() != null) {
            url = intent.getData().toString();
            Log.i(TAG, "set_decoShareString: url=" + url);
        }

        if (Intent.ACTION_VIEW.equals(action))
        {
            if (url.startsWith("pico:")) {
                url = StringUtil.urldecode_if_urlencoded(url);
                if (isDecoShareString(url)) {
                    this.mDecoShareString = url;
                    Log.i(TAG, String.format("mDecoShareString = %s", this.mDecoShareString));
                }
                jsonUrl.setUrl(Uri.parse(url).getQueryParameter("settings"));
                ApplicationVars.setSettingsJsonUrl(jsonUrl);
            } else if (!url.equals("picosweet://greereward") && url.equals("picosweet://start")) {
                // Do nothing
            }
        }
    }

    boolean isDecoShareString(String i_url) {
        String tpl = Uri.parse(i_url).getQueryParameter("tpl");
        // True only when tpl is present and non-empty. For example, "?tpl=abc" gives true, while
        // "?tpl=" gives an empty string and therefore false.
        return ! ((tpl == null) || (tpl.isEmpty()));
    }
}
