/*
 * Shows one full-screen WebView that loads the URL passed in the "url" extra, applying optional
 * animation extras when the activity finishes. Navigation to http, https and javascript URLs stays
 * inside the WebView. Any other scheme is blocked there and handed to another activity: intent:
 * URLs go through IntentUri, and everything else goes as ACTION_VIEW. One lazily created spinner
 * dialog is shown when a page starts and hidden when it finishes, fails, or reports its title.
 */
package net.zennetro.picosweet.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.helper.IntentUri;
import net.zennetro.picosweet.util.Log;

public class WebViewActivity extends FragmentActivity {
    private static final String TAG = "WebViewActivity";

    private String mUrl;
    /**
     * Animation resource ids used by finish(); each is 0 when its extra is absent.
     */
    private int mEnterAnim;
    private int mExitAnim;
    /**
     * Created on first use and reused for every later page load.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before init_webview, which loads mUrl.
        mUrl = getIntent().getStringExtra("url");
        mEnterAnim = getIntent().getIntExtra("finish_enter_anim", 0);
        mExitAnim = getIntent().getIntExtra("finish_exit_anim", 0);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);

        init_webview();
    }

    @Override
    public void finish() {
        super.finish();
        // Both ids must be non-zero; if only one is given, the default transition is kept.
        if ((mEnterAnim != 0) && (mExitAnim != 0)) {
            overridePendingTransition(mEnterAnim, mExitAnim);
        }
    }

    void init_webview() {
        WebView wv = (WebView)findViewById(R.id.webView1);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean f = true;
                // Returning true stops the WebView from loading the URL itself. For example,
                // tel:123 matches no listed scheme, so f is true and the URL goes to
                // action_start_activity_from_url, while an https URL gives false and loads in
                // place.
                f = ! url_scheme_equals(url, new String[]{"http", "https", "javascript"});
                if (f) {
                    // A failure to start an activity is logged and swallowed, and the URL is still
                    // reported as handled, so the page stays where it was.
                    try {
                        action_start_activity_from_url(url);
                   } catch (Exception e) {
                       Log.w(TAG, e.toString());
                   }
                }
                return f;
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                try {
                    // Dialog exceptions are swallowed in every callback so a page event cannot
                    // crash the activity.
                    progress_show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progress_hide();
                } catch (Exception e) {
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                try {
                    progress_hide();
                } catch (Exception e) {
                }
            }
        };
        wv.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                try {
                    // Hiding the spinner here as well means it can disappear before the page has
                    // finished loading.
                    progress_hide();
                } catch (Exception e) {
                }
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String mesg = String.format("consoleMessage: %s %d %s",
                        cm.sourceId(), cm.lineNumber(), cm.message());
                Log.v(TAG, mesg);
                // Returning true marks each console message as handled after it is logged at
                // verbose level.
                return true;
            }
        };
        wv.setWebChromeClient(webChromeClient);

        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setUseWideViewPort(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        wv.loadUrl(mUrl);
    }

    boolean url_scheme_equals(String i_url, String[] i_scheme_arr) {
        // Compares the parsed scheme with each entry exactly and case-sensitively, stopping at the
        // first match. A URL without a scheme gives a null scheme, which matches no entry, so the
        // result is false.
        Uri uri = Uri.parse(i_url);
        String scheme = uri.getScheme();
        boolean f = false;
        for (int i = 0; i < i_scheme_arr.length; i++) {
            f = i_scheme_arr[i].equals(scheme);
            if (f) {
               break;
            }
        }
        return f;
    }

    void action_start_activity_from_url(String i_url) {
        Uri uri = Uri.parse(i_url);

        // intent: URLs are turned into an Intent by IntentUri. Every other scheme, for example
        // tel:, is sent as a plain ACTION_VIEW.
        if (uri.getScheme().equals("intent")) {
            Intent intent = IntentUri.createIntent(this.getApplicationContext(), uri);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    void progress_show() {
        progressDialog(true);
    }

    void progress_hide() {
        progressDialog(false);
    }

    /**
     * Creates the dialog once, with an empty title and message and no user cancel, then shows or
     * cancels it. Cancelling a dialog that is not showing has no visible effect, so several
     * callbacks can hide it in a row.
     */
    void progressDialog(boolean f){
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("");
            mProgressDialog.setMessage("");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        Log.v(TAG, "progressDialog=" + f);
        if (f) {
            mProgressDialog.show();
        } else {
            mProgressDialog.cancel();
        }
    }
}
