/*
 * Opens the info screen full screen with no title bar, and adds the info fragment to the container
 * only when the activity is first created.
 */
package net.zennetro.picosweet;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import net.zennetro.picosweet.app.InfoFragment;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.Log;

/**
 * Hosts InfoFragment, the info screen.
 */
public class InfoActivity extends FragmentActivity {
    static final String TAG = "InfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, InfoFragment.newInstanceFragment())
                .commit();
        }
    }
}
