/*
 * Full-screen activity that hosts the decoration fragment and holds the data it works on. onCreate
 * builds the StickerBox3, a BillingHelper for its purchase SKUs, the singleton container and
 * MaioHelper, reads the picture URI, decoration string and item from intent extras, lets a saved
 * "decostr" override the decoration string, decodes the picture and attaches a DecoFragment unless
 * one was restored. onSaveInstanceState exports the fragment's decoration under that same key, and
 * activity results go to the billing helper before the superclass.
 */
package net.zennetro.picosweet.deco;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import net.zennetro.maio.MaioHelper;
import net.zennetro.picosweet.container.SingletonContainer;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.MyFlurryAgent;
import net.zennetro.picosweet.util.StickerBox3;

public class DecoActivity extends FragmentActivity
{
	private static final String TAG = "DecoActivity";

	/**
	 * Decoded picture, or the not-found icon when decoding fails; stays null when no URI was
	 * given, and is recycled in onDestroy.
	 */
	private Bitmap mPictureBmp;																		// 背景ピクチャのビットマップデータ
	/**
	 * Starts from the intent extra and is replaced by the saved "decostr" value after re-creation.
	 */
	private String mDecoString = "";																// デコーションデータ
	private String mPictureUri = "";

	private BillingHelper mBillingHelper = null;
	private DecoFragment mFragment = null;
	private String mItem = "";
	private StickerBox3 mStickerBox3 = null;

	@Override
	protected void onStart()
	{
		Log.v(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		Log.v(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, so this stays above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_deco);

		// Built first because its purchase SKU list is handed to the billing helper.
		mStickerBox3 = new StickerBox3(this);

		try
		{
			// Billing is enabled only when isMonthlyPay is false; a constructor exception leaves
			// mBillingHelper null, which onActivityResult and onDestroy check and getBillingHelper
			// may return.
			mBillingHelper = new BillingHelper(
					this,
					ApplicationConfig.googleplay_publickey,
					ApplicationConfig.isMonthlyPay ? false : true,
					mStickerBox3.getAllPurchaseSkus()
					);
		}
		catch(Exception e)
		{

		}

		// - Singleton クラスの初期化
		SingletonContainer.init(getApplicationContext());

		if(savedInstanceState == null)
		{
			Log.v(TAG, "onCreate savedInstanceState == null");
		}
		else
		{
			Log.v(TAG, "onCreate savedInstanceState != null");
		}

		Intent intent = getIntent();
		if(intent == null)
		{
			Log.v(TAG, "onCreate intent == null");
		}
		else
		{
			Log.v(TAG, "onCreate intent != null");
		}

		if(intent != null)
		{
			// getStringExtra yields null for a missing extra, so these fields can become null; the
			// URI check below and getItem allow for that.
			mPictureUri = getIntent().getStringExtra("PICTURE_URI");
			mDecoString = getIntent().getStringExtra("DECO_STRING");
			mItem = getIntent().getStringExtra("ITEM");

			Log.i(TAG, "onCreate: PICTURE_URI : " + mPictureUri);
			Log.i(TAG, "onCreate: DECO_STRING : " + mDecoString);
			Log.i(TAG, "onCreate: ITEM : " + mItem);
		}

		if(savedInstanceState != null)
		{
			// The saved value wins; the current value is kept only when the key is absent.
			mDecoString = savedInstanceState.getString("decostr", mDecoString);
			Log.i(TAG, "onCreate: savedInstanceState.getString : " + mDecoString);
		}

		// Without a URI no bitmap is decoded and getPictureBmp returns null.
		if(mPictureUri != null && !mPictureUri.isEmpty())
		{
			picture_bitmap_init();	// ピクチャ用のビットマップデータを Uri から生成
		}

		DecoFragment_create();	// デコレーションフラグメントの起動
		MaioHelper.init(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		String deco = mFragment.deco_export(true);
		Log.v(TAG, "onSaveInstanceState deco=" + deco);
		outState.putString("decostr", deco);
	}

	@Override
	public void onDestroy()
	{
		Log.v(TAG, "onDestroy");
		super.onDestroy();

		if(mFragment != null)
		{
			mFragment = null;
		}

		if(mBillingHelper != null)
		{
			mBillingHelper.dispose();
		}

		// Runs after super.onDestroy and after the billing helper is disposed.
		picture_bitmap_dispose();	// ピクチャ用のビットマップデータの解放
	}

	@Override
	public void onResume()
	{
		Log.v(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause()
	{
		Log.v(TAG, "onPause");
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the key-down of the menu key is consumed; its key-up and all other keys reach the
		// superclass.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(event.getKeyCode())
			{
				case KeyEvent.KEYCODE_MENU:
					// メニューキーは無視する
					return true;
				default:
					break;
			}
		}

		return super.dispatchKeyEvent(event);
	}


	/// @brief		デコレーションフラグメント生成
	private void DecoFragment_create()
	{
		FragmentManager fm = getSupportFragmentManager();
		// A fragment already in R.id.container is reused, so the container never gets a second
		// one.
		mFragment = (DecoFragment)fm.findFragmentById(R.id.container);
		if(mFragment != null)
		{
			return;	// re-created: the framework has already restored the fragment
		}
		FragmentTransaction ft = fm.beginTransaction();
		mFragment = DecoFragment.newInstanceFragment();
		ft.add(R.id.container, mFragment);
		// Allowing state loss avoids an exception if state was already saved, at the cost that
		// this add may not survive a restore.
		ft.commitAllowingStateLoss();
	}

	/// @brief		ピクチャ用のビットマップデータの生成
	@SuppressLint("ShowToast")
	private void picture_bitmap_init()
	{
		mPictureBmp = null;	// ピクチャ用のビットマップデータ
		String path = "";
		try
		{
			// Bitmap Options を生成
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// Intent Extra から Uri を取得
			Uri uri = Uri.parse(mPictureUri);

			// Uri から Bitmap を生成
			path = uri.getPath();
			// decodeFile returns null when the file can't be decoded, so getConfig below throws,
			// the error is logged and reported as an "error" event through MyFlurryAgent, and the
			// fallback runs.
			mPictureBmp = BitmapFactory.decodeFile(path, opts);

			Bitmap.Config bmpcfg = mPictureBmp.getConfig();
			Log.v(TAG, String.format("bmpcfg:%s", bmpcfg));
		}
		catch(Exception e)
		{
			Log.e(TAG, "picture_bitmap_init:" + e.toString());
			MyFlurryAgent.logEventWithParameters("error", "deco_picture_bitmap_init", path);
		}

		if(mPictureBmp == null)
		{
			// Any failure leaves a placeholder bitmap and a long toast, so getPictureBmp is
			// non-null once this method has run.
			mPictureBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_not_found);
			Toast.makeText(this, R.string.error_failed_to_load_cropped_image, Toast.LENGTH_LONG).show();
		}
	}

	/// @brief		ピクチャ用のビットマップデータの開放
	private void picture_bitmap_dispose()
	{
		if(mPictureBmp != null)
		{
			mPictureBmp.recycle();
			mPictureBmp = null;
		}
	}

	/// @brief		ピクチャのビットマップデータを返す
	/// @return		ピクチャのビットマップデータ
	public Bitmap getPictureBmp()
	{
		return mPictureBmp;
	}

	/// @brief		デコレーションデータを返す
	/// @return		デコレーションデータの文字列
	public String getDecoString()
	{
		return mDecoString;
	}

	public String getItem()
	{
		// A missing extra becomes an empty string on first read, so callers never see null.
		if(mItem == null)
		{
			mItem = "";
		}
		return mItem;
	}

	// ------------------------------------------------------------------
	// IN-App Billing LifeCycle
	// ------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go to the billing helper first; a null helper or a result it doesn't handle
		// falls back to the superclass.
		Log.v(TAG, String.format("onActivityResult : requestCode=%d, requestCode=%d",
				requestCode, resultCode));

		// Pass on the activity result to the helper for handling
		if(mBillingHelper == null || !mBillingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing)
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	public BillingHelper getBillingHelper()
	{
		return mBillingHelper;
	}

	public DecoFragment getDecoFragment()
	{
		return mFragment;
	}

	public StickerBox3 getStickerBox3()
	{
		return mStickerBox3;
	}

}// class
