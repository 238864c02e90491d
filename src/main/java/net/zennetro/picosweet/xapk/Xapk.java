/*
 * Locates, checks, mounts and unmounts the app's main expansion OBB file through the Android
 * StorageManager. The enabled flag, file version and file size are read once from
 * ApplicationConfig. createInstance builds the one shared instance, and getInstance fetches it
 * later. When the feature is disabled, every public operation does nothing and returns false or
 * "". Mounting is asynchronous, so callers use waitForMount or isMounted before getMountedPath to
 * learn where the contents appear.
 */
package net.zennetro.picosweet.xapk;

import android.content.Context;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.google.android.vending.expansion.downloader.Helpers;

import java.util.Date;

import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.Log;

public class Xapk {
	static final private String TAG = "Xapk";

	/**
	 * Stays null until createInstance runs, so getInstance returns null before that call.
	 */
	private static Xapk mInstance = null;

	private Context mContext;
	private boolean mEnabled = false;
	private int mFileVersion = 0;
	private long mFileSize = 0;

	private String mMainPath = "";
	/**
	 * mountObb receives this null key, which mounts the file as unencrypted.
	 */
	private String mKey = null;

	public Xapk(final Context context) {
		mEnabled = ApplicationConfig.xapk_main_enabled;
		mFileVersion = ApplicationConfig.xapk_main_fileversion;
		mFileSize = ApplicationConfig.xapk_main_filesize;
		mContext = context;

		// Must follow the assignments above, because getMainPath reads the enabled flag, the
		// version and the context.
		mMainPath = getMainPath();
		Log.i(TAG, "mainPath=" + mMainPath);
	}

	public static Xapk getInstance() {
		return mInstance;
	}

	public static Xapk createInstance(final Context context) {
		// Later calls ignore their context argument and return the first instance.
		if (mInstance == null) {
			mInstance = new Xapk(context);
		}
		return mInstance;
	}

	public StorageManager getStorageManager() {
		return (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);
	}

	public String getMainPath() {
		String path = "";
		if (mEnabled == false) {
		} else {
			path = Helpers.getSaveFilePath(mContext);
			String filename = Helpers.getExpansionAPKFileName(
					mContext, true, mFileVersion);
			path +=  "/" + filename;
		}
		return  path;
	}

	public boolean exists() {
		boolean exists = false;
		if (mEnabled == false) {
		} else {
			String filename = Helpers.getExpansionAPKFileName(
					mContext, true, mFileVersion);
			// Matches the file by its expected name and by the configured size.
			exists = Helpers.doesFileExist(mContext, filename, mFileSize, false);
		}
		return exists;
	}

	public void mount() {
		Log.v(TAG, "mount");
		if (mEnabled == false) {
			return;
		}
		if (isMounted()) {
			Log.v(TAG, "mount:isMonted");
		} else if (!exists()) {
			Log.w(TAG, "mount:Expansion File Not Found");
		} else {
			StorageManager storageMgr = getStorageManager();
			// Returns at once; the listener only logs the resulting state, so completion is
			// observed through isMounted.
			storageMgr.mountObb(mMainPath, mKey,
					new OnObbStateChangeListener() {
						@Override
						public void onObbStateChange(String path, int state) {
							Log.v(TAG, String.format(
									"mountObb,onObbStateChange:path=%s, state=%d",
									path, state));
						}
					});
		}
	}

	public void unmount() {
		Log.v(TAG, "unmount");
		if (mEnabled == false) {
			return;
		}
		if (!isMounted()) {
			Log.v(TAG, "unmount:!isMounted");
		} else {
			StorageManager storageMgr = getStorageManager();
			// The true argument forces the unmount even if files inside the OBB are open.
			storageMgr.unmountObb(mMainPath, true,
					new OnObbStateChangeListener() {
						@Override
						public void onObbStateChange(String path, int state) {
							Log.v(TAG, String.format(
									"unmountObb,onObbStateChange:path=%s, state=%d",
									path, state));
						}
					});
		}
	}

	public boolean isMounted() {
		boolean bMounted = false;
		if (mEnabled == false) {
		} else {
			StorageManager storageMgr = getStorageManager();
			bMounted = storageMgr.isObbMounted(mMainPath);
		}
		return bMounted;
	}

	public String getMountedPath() {
		String path = "";
		if (mEnabled == false) {
		} else {
			StorageManager storageMgr = getStorageManager();
			path = storageMgr.getMountedObbPath(mMainPath);
			// getMountedObbPath returns null when the file is not mounted, and that null is turned
			// into "".
			if (null == path) {
				path = "";
			}
			Log.v(TAG, "getMountedPath:path=" + path);
		}
		return path;
	}

	public void waitForMount(int msec) {
		long t0 = new Date().getTime();
		long t1;
		// Busy-polls on the calling thread. For example, with msec=2000 it returns after about two
		// seconds, or sooner if isMounted turns true.
		do {
			t1 = new Date().getTime();
		} while (msec > t1 - t0 && isMounted() == false);

		Log.v(TAG, String.format("t=%d, isMounted=%b", t1 - t0, isMounted()));
	}
}
