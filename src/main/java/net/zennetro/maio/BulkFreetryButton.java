/*
 * A Button that plays a maio video ad and then records a timed free-try click. After inflation it
 * hides itself when ApplicationConfig.isMonthlyPay is set; otherwise it shows, logs an impression
 * to Flurry, and on click opens an OK/cancel dialog whose OK plays the ad and, one second later,
 * writes the click through FreeTryClickLogger and redraws. Before each draw, flags from an
 * optional IBeforeDraw and the logger's click window choose visible, half-transparent or hidden.
 * Flurry event names get the view tag plus an underscore as a prefix.
 */
package net.zennetro.maio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.ApplicationConfig;

public class BulkFreetryButton extends Button {
	FreeTryClickLogger mFreeTryClickLogger;
	private String mEventPrefix = "";
	private IBeforeDraw mIBeforeDraw;
	private boolean mIsPurchase;
	private boolean mIsFreetry;

	public BulkFreetryButton(Context context) {
		super(context);
	}

	public BulkFreetryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BulkFreetryButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only inflated instances run init, which creates the logger that beforeDraw reads.
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The status is recomputed on every draw, so it follows the click window as time passes.
		beforeDraw();

		super.onDraw(canvas);
	}

	@Override
	public void invalidate() {

		// A GONE view is not drawn, so forcing VISIBLE lets the next onDraw run beforeDraw, which
		// may set GONE or ALPHA again.
		setVisibility(VISIBLE);

		super.invalidate();
	}


	private void init() {
		mFreeTryClickLogger = new FreeTryClickLogger(getContext(), FreeTryClickLogger.BULK_FREETRY_ID);
		setEventPrefix((String) getTag());

		// Starts hidden so that only configurations passing shouldVisible show the button or get a
		// click listener.
		setVisibility(GONE);
		if (shouldVisible()) {
			logEvent("bulkfreetry_imp");

			setVisibility(VISIBLE);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					logEvent("bulkfreetry_click");
					confirm_freetry();
				}
			});

			// background色設定
			if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
				// Below Lollipop a fixed opaque background color is applied.
				setBackgroundColor(0xFFF64A5F);
			}

		}
	}

	/**
	 * ボタン表示の判定
	 * @return true 表示する、false 表示しない
	 */
	private boolean shouldVisible() {
		//　有料の場合はボタンを表示しない
		boolean show = !ApplicationConfig.isMonthlyPay;
		return show;
	}

	private void confirm_freetry() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

		dialog.setCancelable(true);
		dialog.setNegativeButton(android.R.string.cancel, null);

		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(R.string.bulk_freetry_dialog_title);
		dialog.setMessage(R.string.bulk_freetry_dialog_message);
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logEvent("bulkfreetry_confirm_ok");
				playAds();
			}
		});

		dialog.create().show();
	}

	public void playAds() {

		// 動画広告を表示します
		if (MaioHelper.canShow()) {
			logEvent("bulkfreetry_play");
			MaioHelper.show();
		}

		// 1秒後に無料トライを開始して再描画する
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					startBulkFreeTry();
					invalidate();
				} catch (Exception e) {
				}
			}
		}, 1000L);

	}

	void startBulkFreeTry() {
		mFreeTryClickLogger.write();
	}

	void setEventPrefix(String tag) {
		if (tag == null || tag.isEmpty()) {
			mEventPrefix = "";
		} else {
			// For example, tag "top" gives events such as "top_bulkfreetry_click"; a null or empty
			// tag leaves names unprefixed.
			mEventPrefix = tag + "_";
		}
	}

	String getEventPrefix() {
		return mEventPrefix;
	}

	void logEvent(String event) {
		FlurryAgent.logEvent(getEventPrefix() + event);
	}

	/**
	 * ボタンの見た目変化の状態
	 */
	public enum Status {
		/**
		 * 表示する
		 */
		VISIBLE,
		/**
		 * 非表示にする
		 */
		HIDDEN,
		/**
		 * 用済み　アルファ値の変更で半透明にする
		 */
		ALPHA
	};

	/**
	 * ボタンの表示状態を変更する
	 * @param status ボタンの見た目変化の状態
	 */
	public void setStatus(Status status) {
		switch (status) {
			case ALPHA:
				setVisibility(VISIBLE);
				// Half transparency marks a click still inside the logger's period; VISIBLE resets
				// alpha to 1 because ALPHA leaves it at 0.5.
				setAlpha(0.5f);
				break;
			case HIDDEN:
				setVisibility(GONE);
				break;
			case VISIBLE:
				setVisibility(VISIBLE);
				setAlpha(1f);
				break;
		}
	}

	/**
	 * IBeforeDrawインターフェースを仕込む
	 * @param iBeforeDraw IBeforeDraw
	 */
	public void setIBeforeDraw(IBeforeDraw iBeforeDraw) {
		mIBeforeDraw = iBeforeDraw;
	}

	void beforeDraw() {
		// With no IBeforeDraw both flags default to true, so only the click window decides between
		// VISIBLE and ALPHA.
		mIsPurchase = true;
		mIsFreetry = true;
		if(mIBeforeDraw != null) {
			mIsPurchase = mIBeforeDraw.isPurchase();
			mIsFreetry = mIBeforeDraw.isFreetry();
		}

		boolean isClicked = mFreeTryClickLogger.isClicked();

		Status status = calc_status(mIsPurchase, mIsFreetry, isClicked);
		setStatus(status);
	}

	/**
	 * For example, purchase true, freetry true and clicked true gives ALPHA; clicked false gives
	 * VISIBLE; either other flag false gives HIDDEN.
	 */
	Status calc_status(boolean isPurchase, boolean isFreetry, boolean isClicked) {
		Status status = Status.HIDDEN;
		if (isPurchase && isFreetry) {
			if (isClicked) {
				status = Status.ALPHA;
			} else {
				status = Status.VISIBLE;
			}
		}
		return status;
	}

	public interface IBeforeDraw {
		/**
		 * 有料会員か判定
		 * @return 有料会員の場合 true
		 */
		boolean isPurchase();

		/**
		 * 無料TRY中か判定
		 *
		 * @return 無料TRY中の場合 true
		 */
		boolean isFreetry();
	}

}
