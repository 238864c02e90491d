// Stand-in for the AdMob banner view com.google.android.gms.ads.AdView (not shipped; an ad service).
// A plain View: empty until loadAd is called, then a light grey box with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	// Banner size used when the layout gives wrap_content (dp)
	private static final int BANNER_WIDTH_DP = 320;
	private static final int BANNER_HEIGHT_DP = 50;

	private boolean mLoaded = false;
	private final Paint mBoxPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBoxPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mTextPaint.setColor(Color.rgb(0x55, 0x55, 0x55));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
	}

	public void loadAd(AdRequest request) {
		mLoaded = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(
				resolveSize((int) (BANNER_WIDTH_DP * density), widthMeasureSpec),
				resolveSize((int) (BANNER_HEIGHT_DP * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mLoaded) {
			return;
		}
		canvas.drawRect(0, 0, getWidth(), getHeight(), mBoxPaint);
		float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText("Ad", getWidth() / 2f, y, mTextPaint);
	}
}
