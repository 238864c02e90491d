/*
 * Stores, per tab name, when a free-try click happened, the ad id that went with it and whether a
 * form was closed. Values live in the private SharedPreferences file "FreeTryClickLogger" under
 * keys made of the tab name plus a suffix. A click counts as active for a window read in seconds
 * from the freetry_unlock_seconds string resource. Writing a click also resets the form-closed
 * flag to false, and reading a missing entry gives 0, an empty string or false.
 */
package net.zennetro.maio;

import android.content.Context;
import android.content.SharedPreferences;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.Log;

/**
 * フリートライの処理用クリックロガー
 * タブ名_LastClicked にクリック時刻を、タブ名_AdId に広告IDを、
 * タブ名_formClosed にフォームを閉じたかを書き込む
 */
public class FreeTryClickLogger {
    static final String TAG = "FreeTryClickLogger";
	public static final String BULK_FREETRY_ID = "__freetry__";

	private Context mContext;
    private MySharedPreferences mMyShPref;
    /**
     * The one-hour default is replaced in the constructor by loadPeriod.
     */
    private long mPeriod = 60*60*1000;
	private String mTabName;

    public FreeTryClickLogger(Context context, String tabName){
		mContext = context;
        mMyShPref = new MySharedPreferences(mContext);
		mTabName = tabName;
		mPeriod = loadPeriod();
    }

	public long loadPeriod() {
		String seconds = mContext.getString(R.string.freetry_unlock_seconds);
		// The resource must parse as a long or NumberFormatException is thrown; for example "3600"
		// gives 3,600,000 ms.
		long period = Long.parseLong(seconds) * 1000;
		Log.i(TAG, "loadPeriod=" + period);

		return period;
	}

	public void write() {
		write("freetry");
	}
	public void write(String adId) {
		write(adId, System.currentTimeMillis());
	}

    public void write(long millis) {
        write("freetry", millis);
    }
    public void write(String adId, long millis) {
		// All three values are rewritten together so the ad id and form flag always match the
		// latest click.
		mMyShPref.writeLastClicked(mTabName, millis);
		mMyShPref.writeAdId(mTabName, adId);
		mMyShPref.writeFormClosed(mTabName, false);
	}

    /**
     * フォームを閉じた状態を書き込む
     */
	public void writeFormClosed() {
		mMyShPref.writeFormClosed(mTabName, true);
	}

    /**
     * 現在クリック済か
     * @return クリック済の場合true
     */
	public boolean isClicked() {
		return isClicked(System.currentTimeMillis());
	}
    public boolean isClicked(long now) {
        // With period 3,600,000 and a click 1,000 ms ago, diff is 1,000 and the result is true;
        // with no click stored, lastClicked is 0, so diff equals the full current time and the
        // result is false.
        long diff = now - getLastClicked();
         return diff < mPeriod;
    }

	/**
	 * 前回のクリック日時を取得。 クリックが無い場合は、0を返す
	 * @return 最終クリック日時
	 */
	public long getLastClicked(){
        long lastClicked = mMyShPref.readLastClicked(mTabName);
        return lastClicked;
    }
	/**
	 * 前回の広告IDを取得。 クリックが無い場合は、空文字を返す
	 * @return 広告ID
	 */
	public String getAdId() {
        String adId = mMyShPref.readAdId(mTabName);
        return adId;
    }

	/**
	 * Formを閉じたかのフラグを取得。
	 * @return 閉じた場合true
	 */
	public boolean isFormClosed() {
        boolean formClosed = mMyShPref.readFormClosed(mTabName);
        return formClosed;
    }



	class MySharedPreferences {
		Context mContext;
		SharedPreferences mShPref;

		MySharedPreferences(Context context) {
			mContext = context;
			// Every instance shares this one file, so loggers for different tabs are kept apart
			// only by key prefix.
			String key = "FreeTryClickLogger";
			mShPref = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		}

		final static String LAST_CLICKED = "_LastClicked";
		void writeLastClicked(String tabName, long LastClicked) {
			SharedPreferences.Editor editor = mShPref.edit();
			// For example, tab "__freetry__" gives the key "__freetry___LastClicked".
			editor.putLong(tabName + LAST_CLICKED, LastClicked);
			editor.apply();
			editor.commit();
		}
		long readLastClicked(String tabName) {
			long value = mShPref.getLong(tabName + LAST_CLICKED, 0);
			return value;
		}

		final static String AD_ID = "_AdId";
		void writeAdId(String tabName, String adId) {
			SharedPreferences.Editor editor = mShPref.edit();
			editor.putString(tabName + AD_ID, adId);
			editor.apply();
			editor.commit();
		}
		String readAdId(String tabName) {
			String value = mShPref.getString(tabName + AD_ID, "");
			return value;
		}

		final static String FORM_CLOSED = "_formClosed";
		/**
		 * monthlyPayPostFix receives the tab name here, forming keys such as
		 * "__freetry___formClosed".
		 */
		void writeFormClosed(String monthlyPayPostFix, boolean formClosed) {
			SharedPreferences.Editor editor = mShPref.edit();
			editor.putBoolean(monthlyPayPostFix + FORM_CLOSED, formClosed);
			editor.apply();
			editor.commit();
		}

		boolean readFormClosed(String monthlyPayPostFix) {
			boolean value = mShPref.getBoolean(monthlyPayPostFix + FORM_CLOSED, false);
			return value;
		}

	}
}
