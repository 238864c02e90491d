/*
 * Sets up process-wide state when the app process starts and offers device and package queries to
 * the rest of the app. onCreate first initializes the device helper, runtime vars, config and
 * settings singletons. It then reads config flags to start analytics, Firebase, ads and optionally
 * the Facebook SDK, and finally creates the Xapk instance kept in mXapk and unmounts it. Other
 * helpers check whether a package has a launcher activity, build a hashed device id from serial
 * and Wi-Fi MAC, and test for a developer marker file.
 */
package net.zennetro.picosweet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import net.zennetro.firebase.FirebaseHelper;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.helper.DevicesHelper;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.ApplicationVars;
import net.zennetro.picosweet.util.FileFactory;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.Settings;
import net.zennetro.picosweet.xapk.Xapk;

public class MyApplication extends MultiDexApplication {
    static final String TAG = "MyApplication";

	Settings mSettings;
    public Xapk mXapk;

	@Override
	public void onCreate() {
		super.onCreate();

		DevicesHelper.createInstance(this.getApplicationContext());
		
		// These init calls run before any ApplicationConfig field is read below, so the
		// monthly-pay, debug and key checks see the initialized values.
		ApplicationVars.init(getApplicationContext());
		ApplicationConfig.init(this);
		mSettings = Settings.getInstance(this.getApplicationContext());

		if (ApplicationConfig.isMonthlyPay)
			ApplicationVars.mMonthlyPay = 1;

        // Flurry log options are set before FlurryAgent.init so they apply from the start of the
        // session.
        if (ApplicationConfig.is_debug) {
			FlurryAgent.setLogLevel(android.util.Log.VERBOSE);
			FlurryAgent.setLogEnabled(true);
		}
		FlurryAgent.init(this, ApplicationConfig.flurry_api_key);

		firebase_init();
		admob_init();
		
		if (ApplicationConfig.facebook_enabled) {
			FacebookSdk.sdkInitialize(getApplicationContext());
		}

		// The Xapk instance is created and immediately unmounted on every process start.
		mXapk = Xapk.createInstance(this);
		mXapk.unmount();
	}

	public boolean isGooglePlayVersion(){
		return isGooglePlayVersion(getPackageName());
	}

	/**
	 * Compares against one fixed package name, so any other name returns false.
	 */
	public boolean isGooglePlayVersion(String i_pkgname) {
		return i_pkgname.equals("air.net.andg.heartcamera");
	}

	public boolean foundAuMarcketApk() {
		return foundByPackageName("com.kddi.market");
	}

	public boolean foundSbAppPassApk() {
		return foundByPackageName("com.mobiroo.xgen");
	}

	/**
	 * Returns true when at least one MAIN/LAUNCHER activity resolves inside the given package, so
	 * a package installed without a launcher entry counts as not found.
	 */
	public boolean foundByPackageName(final String i_pkgname) {
        boolean f;

        PackageManager pm = getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(i_pkgname);

        List<ResolveInfo> appsInfo = pm.queryIntentActivities(intent, 0);

        f = 1 <= appsInfo.size();

        return f;
    }

    /**
     * Logs each launcher activity as "package, label", falling back to the activity class name
     * when no label loads.
     */
    public void debugInstalledApplications() {
		PackageManager pm = getPackageManager();
		
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appsInfo = pm.queryIntentActivities(intent, 0);
		for(ResolveInfo info : appsInfo){
			CharSequence labelSeq = info.loadLabel(pm);
			String label = labelSeq != null ? labelSeq.toString() : info.activityInfo.name;
			Log.i(TAG, info.activityInfo.packageName + ", " + label);
		}
	}
	
	void firebase_init(){
        FirebaseHelper.init(this.getApplicationContext());
	}

    /**
     * Concatenates Build.SERIAL (skipped when empty or "unknown") and the Wi-Fi MAC, then hashes
     * CIPHER_KEY bytes followed by that string with SHA-1, giving 40 lowercase hex characters. If
     * neither source yields anything, or SHA1 is unavailable, the empty string is returned.
     */
    public String getUniqueId() {
        String s = "";
        if( !Build.SERIAL.isEmpty() && !Build.SERIAL.equals("unknown")) {
            s += Build.SERIAL;
        }

        String macAddr = getWifiMacAddress();
        if (macAddr != null && !macAddr.isEmpty())
            s += macAddr;
        Log.v(TAG, "getUniqueId s=" + s);

		String uniq_id = "";
		if(!s.isEmpty()) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA1");
				md.update(ApplicationConfig.CIPHER_KEY.getBytes());
				md.update(s.getBytes());
				byte[] digest = md.digest();
				uniq_id = bytesToHexString(digest);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
        return uniq_id;
    }

    /**
     * Each byte is masked to 0–255 so negative bytes don't sign-extend, and single digits are
     * zero-padded: byte -1 gives "ff", byte 10 gives "0a", so the output is always twice the input
     * length.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }

        return sb.toString();
    }

    /**
     * Never returns null: an exception, a missing manager or info, or a null MAC all yield "",
     * which getUniqueId treats as contributing nothing.
     */
    private String getWifiMacAddress() {
        String macAddr = "";
        try{
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddr = wifiManager.getConnectionInfo().getMacAddress();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if (macAddr == null)
            macAddr = "";
        Log.v(TAG, "macAddr=" + macAddr);
        return macAddr;
    }

    /**
     * True only when developer.txt exists directly under FileFactory's base directory; its
     * contents are never read.
     */
    boolean isDeveloper(){
		boolean f;
		FileFactory fileFactory = new FileFactory(getApplicationContext());
		String developer_fname = fileFactory.baseDir() + "/developer.txt";
		File developerFile = new File(developer_fname);
		f = developerFile.exists(); 
		Log.v(TAG, String.format("isDeveloper:path=%s exists=%b", developer_fname, f));
		return f;
    }

    /**
     * MobileAds is initialized only when the admob_app_id string resource is non-empty.
     */
    void admob_init(){
		final String app_id = this.getString(R.string.admob_app_id);
		if (!app_id.isEmpty())
				MobileAds.initialize(this.getApplicationContext(), app_id);
	}
}
