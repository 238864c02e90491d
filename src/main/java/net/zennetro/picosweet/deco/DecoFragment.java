/*
 * Runs a photo decoration editor: a square canvas (mMainEditView inside mRootFrameLayout), footer
 * panels for backgrounds, sticker sheets and added photos, and center tool buttons that act on the
 * selected canvas item. Sheets and stickers come from the StickerBox3 held by the host
 * DecoActivity, and tapping a thumbnail places that sticker on the canvas through addStickerView.
 * mAddStickerList holds per-item placement, selection and filter state and is indexed like
 * mMainEditView.mImages, so code that touches one list by index expects the same index in the
 * other. A deco string from the activity is rebuilt by deco_import once the activity is created.
 * Saving exports the deco string, renders the frame layout to a file and opens ShareActivity with
 * both. Billing, unlock dialogs and the xapk download buttons decide which sheets can be used and
 * redraw the sheet view when that changes.
 */
package net.zennetro.picosweet.deco;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.zennetro.maio.BulkFreetryButton;
import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.entity.AddStickerEntity;
import net.zennetro.picosweet.entity.JsonCodeEntity;
import net.zennetro.picosweet.entity.JsonStickerInfoEntity;
import net.zennetro.picosweet.entity.selectStickerEntity;
import net.zennetro.picosweet.helper.DevicesHelper;
import net.zennetro.picosweet.helper.JsonFileHelper;
import net.zennetro.picosweet.iab.util.SkuDetails;
import net.zennetro.picosweet.util.AdUtil;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.ApplicationVars;
import net.zennetro.picosweet.util.BackgroundBox;
import net.zennetro.picosweet.util.BitmapAdapter;
import net.zennetro.picosweet.util.BitmapUtil;
import net.zennetro.picosweet.util.DecoFilterMenuAdapter;
import net.zennetro.picosweet.util.DecoStringUtil;
import net.zennetro.picosweet.util.FileFactory;
import net.zennetro.picosweet.util.FilterBox;
import net.zennetro.picosweet.util.GridListMaker;
import net.zennetro.picosweet.util.IntentFactory;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.MyFlurryAgent;
import net.zennetro.picosweet.util.Settings;
import net.zennetro.picosweet.util.SocialUtil;
import net.zennetro.picosweet.util.StickerBox3;
import net.zennetro.picosweet.util.StringUtil;
import net.zennetro.picosweet.view.DecoCenterButtonImageView;
import net.zennetro.picosweet.view.DecoFooterButtonImageView;
import net.zennetro.picosweet.view.GlassView;
import net.zennetro.picosweet.view.MainEditView;
import net.zennetro.picosweet.view.PressableImageView;
import net.zennetro.picosweet.view.WebCacheImageView;
import net.zennetro.picosweet.xapk.Xapk;
import net.zennetro.picosweet.xapk.XapkDownloaderActivity;

/**
 * The fragment is the click listener for the background tab texts, the three fixed free thumbnails
 * and the sheet thumbnails; onClick tells them apart by view id and then by membership in
 * mStkImageViewArray. As touch listener, onTouch drags the picture and arrow views held in
 * mAddStickerList.
 */
public class DecoFragment extends Fragment implements OnClickListener,OnTouchListener{

    static final String TAG = "DecoFragment";
	/**
	 * Base size for converting between template coordinates and device pixels in addTemplateView,
	 * deco_export and addStickerView, and the default size given to the base photo entry.
	 */
	private static final int PIC_WIDTH = 640;
	private static final int PIC_HEIGHT = 640;

	/**
	 * Request code for both the camera and album intents; onActivityResult handles only this code.
	 */
	static final int REQUEST_PICTURE_UTIL = 112;
	private View mRootView;
	private FrameLayout mRootFrameLayout;
	/**
	 * Set in maineditor_init to the device width minus 20 ratio units, rounded down to an even
	 * number; the height is then made equal, so the canvas is square.
	 */
	public int mRootFrameLayoutWidth;
	public int mRootFrameLayoutHeight;
	private int mDeviceWidth;
	private int mDeviceHeight;
	/**
	 * Drag state shared between ACTION_DOWN and ACTION_MOVE in onTouch: mCurrentX/Y hold the
	 * dragged view's left and top, mOffsetX/Y the last raw touch point.
	 */
	int mCurrentX;
	int mCurrentY;
	int mOffsetX;
	int mOffsetY;
	private RelativeLayout mTempLayout;
	private RelativeLayout mBgLayout;
	private RelativeLayout mStickerLayout;
	private LinearLayout mPhotoLayout;
	private ScrollView mStkIndexScrollView;
	private ScrollView mStkOtherTabsScrollView;
	private LinearLayout mStkTabFreeLayout;
	private LinearLayout mStkTabPurchaseLayout;
	public MainEditView mMainEditView;
	private Bitmap mBasePicBitmap;
	/**
	 * Index 0 is inserted in onCreateView for the base photo; stickers, template items and added
	 * photos are appended. deco_import clears the list before rebuilding it.
	 */
	public ArrayList<AddStickerEntity> mAddStickerList = new ArrayList<AddStickerEntity>();
	private HorizontalScrollView mDecoFilterScrollView;
	private DecoCenterButtonImageView mDecoCenterEffect;
	private DecoCenterButtonImageView mDecoCenterFlip;
	private DecoCenterButtonImageView mDecoCenterLock;
	private DecoCenterButtonImageView mDecoCenterDown;
	private DecoCenterButtonImageView mDecoCenterUp;
	private DecoCenterButtonImageView mDecoCenterDelete;
	private DecoFooterButtonImageView mFooterBackImage;
	private DecoFooterButtonImageView mFooterBgImage;
	private DecoFooterButtonImageView mFooterStickerImage;
	private DecoFooterButtonImageView mFooterPhotoImage;	
	private DecoFooterButtonImageView mFooterSaveImage;
	private ImageView mDecoFilterUnderArrow;
	private String mBackGroundString;
	private GridView mBgColorGridView;
	private ArrayList<Bitmap> mBgBitmapList;
	private BitmapAdapter mBitmapAdapter;
	private LinearLayout mStickerAddLayout;
	/**
	 * Set to NOT_MOVED on ACTION_DOWN and to MOVED on every ACTION_MOVE, so ACTION_UP can tell a
	 * tap, which toggles selection, from a drag, which leaves the item selected.
	 */
	private int mMoveState;
	private static final int NOT_MOVED = 0;
	private static final int MOVED = 1;
	public StickerBox3 mStickerBox3;
     
	/**
	 * Pairs each thumbnail ImageView built by sticker_sheet_thumb_row with its sticker id; cleared
	 * on each sheet rebuild and searched linearly by view on click.
	 */
	ArrayList<selectStickerEntity> mStkImageViewArray;
	private ImageView mStkImageView;
	private GridListMaker mGridListMaker;
	/**
	 * Grid position that filter_menu_redraw paints white; filter_menu_current derives it from the
	 * selected item's filter id through FilterBox.getIndex.
	 */
	private int mFilterMenuIndex = 0;
	
	/** footer arrow */
	enum FooterArrow { OFF, TEMPLATE, BACKGROUND, STICKER, PHOTO };
	/**
	 * footer_arrow_init fills only BACKGROUND, STICKER and PHOTO, so OFF and TEMPLATE have no
	 * arrow view and footer_arrow_current(OFF) hides all arrows.
	 */
	private HashMap<FooterArrow, ImageView> mFooterArrows = new HashMap<FooterArrow, ImageView>();
	/**
	 * Panel whose arrow is showing; the footer buttons compare against it to decide whether a
	 * press shows or hides their arrow.
	 */
	private FooterArrow mFooterArrowIndex = FooterArrow.OFF;

	private HashMap<String,TextView> mBgTabs = new HashMap<String, TextView>();
	/**
	 * Empty until the first bg_sheet call; bg_sheet(String) returns at once for the id already
	 * stored here, so the grid adapter is rebuilt only when the tab changes.
	 */
	private String mBgSheetId = "";

	private TextView mStkIndexTextView;
	/**
	 * Sheet id to index preview image, filled once by sticker_index_0 and read by
	 * sticker_index_setBitmap to set each preview's bitmap.
	 */
	private HashMap<String,PressableImageView> mStkIndexSamples  = new HashMap<String, PressableImageView>();

	private Xapk mXapk = null;
	/**
	 * Counts images that fell back to icon_file_not_found during one index or sheet load. Each
	 * load resets it first, and when xapk_main_enabled is set a count above zero shows that view's
	 * xapk download button.
	 */
	private int mBmpNotFoundCount = 0;

    public static DecoFragment newInstanceFragment() {
		DecoFragment fragment = new DecoFragment();		
		return fragment;
	}
    
	/**
	 * Horizontal strip with one tab per sheet plus an index tab. Each clickable image carries a
	 * tag, either the sheet id or "index", and onClick routes on that tag.
	 */
	class StickerTabMenu implements OnClickListener {
		/**
		 * mImage1 is the clickable tab background, mImage2 the highlight shown only on the current
		 * tab, and mFrameLayout the view whose position smoothScrollTo centres.
		 */
		private class StickerTab {
			private FrameLayout mFrameLayout;
			private ImageView mImage1;
			private ImageView mImage2;
		}
		private ImageView mStkTabIndex;
		private ImageView mStkTabIndexOn;
		private HorizontalScrollView mStkTabScrollView;
		private HashMap<String,StickerTab> mStkTabs = new HashMap<String,StickerTab>();

		/**
		 * Needs mStickerBox3 and mDevicesHelper already set, which is why onCreateView calls it
		 * near its end. Sizes are iPhone point values scaled by getDeviceRatioCompToIphone; with a
		 * ratio of 2.0 the strip is 208 px high and the index tab 332 by 208.
		 */
		public void init() {
			View rootView = mRootView;
			mStkTabScrollView = (HorizontalScrollView) rootView.findViewById(R.id.deco_sticker_tab_scrollview);
			mStkTabScrollView.getLayoutParams().height = (int) (104 * mDevicesHelper.getDeviceRatioCompToIphone());
		
			LinearLayout layout1 = (LinearLayout)rootView.findViewById(R.id.deco_sticker_tab_scrollview_layout);
			FrameLayout.LayoutParams params = 
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// One inflated tab per sheet in StickerBox3 order, keyed by sheet.mId; a repeated id
			// would replace the earlier map entry while both tab views stay in the strip.
			for (int i=0; i<mStickerBox3.sheetCount(); i++) {
				StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i);
				FrameLayout item = (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.listitem_deco_sticker_tab, null);

				ImageView bg1 = (ImageView) item.findViewById(R.id.deco_sticker_tab_bg1);
				bg1.setTag(sheet.mId);
				bg1.setOnClickListener(this);
				
				ImageView img = (ImageView) item.findViewById(R.id.deco_sticker_tab_icon);
				img.setImageBitmap(sheet.getIconBitmap());
				
				layout1.addView(item, params);
				
				StickerTab stk_tab = new StickerTab();
				stk_tab.mFrameLayout = (FrameLayout) item.findViewById(R.id.deco_sticker_tab_framelayout);
				stk_tab.mImage1 = bg1;
				stk_tab.mImage2 = (ImageView) item.findViewById(R.id.deco_sticker_tab_bg2);
				mStkTabs.put(sheet.mId, stk_tab);
			}

			LinearLayout stkTabIndexBack = (LinearLayout) rootView.findViewById(R.id.deco_sticker_index_backlayout);
			stkTabIndexBack.setLayoutParams(new LinearLayout.LayoutParams((int) (166 * mDevicesHelper.getDeviceRatioCompToIphone()), (int) (104 * mDevicesHelper.getDeviceRatioCompToIphone())));
			
			mStkTabIndex = (ImageView) rootView.findViewById(R.id.deco_sticker_index_bg1);
			mStkTabIndex.getLayoutParams().width = (int) (158 * mDevicesHelper.getDeviceRatioCompToIphone());
			mStkTabIndex.getLayoutParams().height = (int) (76 * mDevicesHelper.getDeviceRatioCompToIphone());
			mStkTabIndex.setTag("index");
			mStkTabIndex.setOnClickListener(this);
			
			mStkTabIndexOn = (ImageView) rootView.findViewById(R.id.deco_sticker_index_bg2);
			mStkTabIndexOn.getLayoutParams().width = (int) (158 * mDevicesHelper.getDeviceRatioCompToIphone());
			mStkTabIndexOn.getLayoutParams().height = (int) (88 * mDevicesHelper.getDeviceRatioCompToIphone());
			mStkTabIndexOn.setTag("index");
			mStkTabIndexOn.setOnClickListener(this);

		}

		/**
		 * Scrolls only when the tab's centre lies outside the visible range from scrollX up to
		 * scrollX plus width, then centres it. Example: width 600, scrollX 0, tab from 700 to 900
		 * gives centre 800, outside, so the new left is 800 - 300 = 500. A negative left is raised
		 * to 0. The id must be a sheet id stored in mStkTabs; "index" is not stored there.
		 */
		public void smoothScrollTo(String i_sticker_sheet_id) {
			View v = mStkTabs.get(i_sticker_sheet_id).mFrameLayout;
			int v_center = (v.getLeft() + v.getRight())/ 2;
			int sc_left = mStkTabScrollView.getScrollX();
			int sc_right = mStkTabScrollView.getScrollX() + mStkTabScrollView.getWidth();
			if (v_center<sc_left || sc_right<=v_center) {
				sc_left = v_center - mStkTabScrollView.getWidth()/2;
				if (sc_left<0) {
					sc_left = 0;
				}
				mStkTabScrollView.smoothScrollTo(sc_left, 0);
			}
		}
		/**
		 * Hides every highlight, including the index one; sticker_hide calls it before the caller
		 * shows one with setCurrent, so at most one tab looks current.
		 */
		public void clearCurrent() {
			mStkTabIndexOn.setVisibility(View.GONE);
			for (String sheet_id : mStkTabs.keySet()) {
				mStkTabs.get(sheet_id).mImage2.setVisibility(View.GONE);
			}
		}
		/**
		 * "index" shows the index highlight; any other id must be a key of mStkTabs.
		 */
		public void setCurrent(String i_sticker_sheet_id) {
			if (i_sticker_sheet_id.equals("index")) {
				mStkTabIndexOn.setVisibility(View.VISIBLE);
			} else {
				mStkTabs.get(i_sticker_sheet_id).mImage2.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onClick(View v) {
			// The tag was set in init to the sheet id, or to "index" on both index images.
			String stk_sheet_id = String.valueOf(v.getTag());
			MyFlurryAgent.logEventWithParameters("select-stamp-tab", "tabID", stk_sheet_id);
			if (stk_sheet_id.equals("index")) {
				sticker_index_show();
			} else {
				sticker_sheet(stk_sheet_id);
			}
		}
	}
	private StickerTabMenu mStickerTabMenu = new StickerTabMenu();

    private boolean mTemplateCutePrepared = false;

	private TextView mStkTabSignature;

	private ImageView mStkTabPurchaseSample;

	private ImageView mStkTabFree01;

	private ImageView mStkTabFree02;

	private ImageView mStkTabFree03;

	private ImageView mStkTabFreeSample;

	/**
	 * Empty while the sticker index is shown; set by sticker_sheet, sticker_sheet_for_free and
	 * sticker_sheet_for_purchase, cleared by sticker_index_show. The buy, unlock, freetry and
	 * thumbnail handlers all read the current sheet from here.
	 */
	public String mStickerSheetId = "";
	
	/**
	 * Shrinks a pressed thumbnail to 130 px with 15 px margins and restores 150 px with 5 px
	 * margins on release or cancel; both add up to 160 px, so neighbouring thumbnails do not
	 * shift. Returning false lets the click still fire.
	 */
	public View.OnTouchListener mStickerImage_OnTouchListener ;
	
	/**
	 * Taken from DecoActivity and may be null; sticker_sheet_buy_button checks for null before
	 * asking for SKU details or purchases.
	 */
	private BillingHelper mBillingHelper = null;
	private WidgetBuy mHeaderWidgetBuy;
	
	Settings mSettings;
	/**
	 * Gives title, message, url and banner url for a webpage id, which getUnlockWebpageId takes
	 * from the current sheet.
	 */
	Settings.UnlockWebpage mUnlockWebpage;
	private DevicesHelper mDevicesHelper;

	/**
	 * Before drawing, the button asks the IBeforeDraw callbacks set in
	 * sticker_sheet_freetry_button_init about the current sheet.
	 */
	BulkFreetryButton mFreetryButton;


	@Override
	public void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Order matters: billing callbacks are set before inflation, device size is read before
        // maineditor_init uses it, entry 0 of mAddStickerList exists before the canvas is built,
        // and mStickerBox3 is fetched before the sticker index, sheet and tab menu are built from
        // it.
        Log.v(TAG, "onCreateView");
        FlurryAgent.logEvent("showPage-editPhoto");

        mSettings = Settings.getInstance(getActivity().getApplicationContext());
        mUnlockWebpage = mSettings.getUnlockWebpage();
        
        mXapk = Xapk.getInstance();
        // Mounted again in onResume.
        mXapk.mount();

        BillingHelper_init();

        View rootView = inflater.inflate(R.layout.fragment_deco, container, false);
        mRootView = rootView;
		
        // The root view takes focus so the key listener receives keys. Only ACTION_DOWN is
        // handled: BACK goes through footer_back_button_onClick, which asks first when the canvas
        // has been edited, and MENU is consumed without action.
        rootView.setFocusableInTouchMode( true );
        rootView.requestFocus();
        rootView.setOnKeyListener( new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean f = false;
				if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_MENU:
							Log.v(TAG, "" + KeyEvent.KEYCODE_MENU);
							f = true;
							break;
						case KeyEvent.KEYCODE_BACK:
							footer_back_button_onClick(v);
							f = true;
							break;
					}
				}
				return f;
			}
		});
       
        mDevicesHelper = DevicesHelper.getInstance();
		mDeviceWidth = mDevicesHelper.getDeviceWidth();
		mDeviceHeight = mDevicesHelper.getDeviceHeight();
		Log.i(TAG ,String.format("device w*h=%d*%d",mDeviceWidth, mDeviceHeight));

		// May be null; maineditor_init then adds the canvas without loading a photo into it.
		mBasePicBitmap = ((DecoActivity)getActivity()).getPictureBmp();
		if (mBasePicBitmap != null) {
			Log.v(TAG, String.format("mBasePicBitmap w*h=%d*%d", 
					mBasePicBitmap.getWidth(), mBasePicBitmap.getHeight()));
		}

		Log.v(TAG, "OnCreateView:mAddStickerList.size() = " + mAddStickerList.size());
		// Placeholder for the base photo, inserted before maineditor_init and filled after it:
		// centred at half the device width and y 340, 640 by 640, ratios 1, no filter, and
		// selected.
		mAddStickerList.add(0, new AddStickerEntity());
		maineditor_init();

		mAddStickerList.get(0).pSelectFlg = true;
		mAddStickerList.get(0).addStickerId = "";
		mAddStickerList.get(0).addCenterX 	= mDeviceWidth/2;
		mAddStickerList.get(0).addCenterY 	= 340;
		mAddStickerList.get(0).addAngle 	= 0;
		mAddStickerList.get(0).addWidth 	= PIC_WIDTH;
		mAddStickerList.get(0).addHeight 	= PIC_HEIGHT;
		mAddStickerList.get(0).addWidthRatio = 1;
		mAddStickerList.get(0).addHeightRatio = 1;
		mAddStickerList.get(0).addFilterId = 0;

		mBackGroundString = "";
		mDecoFilterScrollView = (HorizontalScrollView)rootView.findViewById(R.id.deco_filter_selecter);
		center_button_init();
		center_effect_button_init();
		center_flip_button_init();
		center_lock_button_init();
		center_up_button_init();
		center_down_button_init();
		center_delete_button_init();

		filter_menu_init();

		mDecoFilterUnderArrow = (ImageView)rootView.findViewById(R.id.deco_filter_under_arrow);
		
		footer_back_button_init();
		footer_bg_button_init();
		footer_sticker_button_init();
		footer_photo_button_init();
		footer_save_button_init();		
		footer_arrow_init();
		
		//TEMPLATE_INIT
		mTempLayout = (RelativeLayout)rootView.findViewById(R.id.deco_temp_layout);
		// Each panel's listener runs on every layout of that panel so the scroll view's height
		// keeps meeting the spacer above the footer tabs.
		mTempLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v,
					int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				adjust_scrollview_height(R.id.deco_temp_scrollview,
						R.id.deco_template_above_tab_space);
			}
		});
		
		//BG_INIT
		mGridListMaker = new GridListMaker(getActivity().getApplicationContext());
		mBgLayout = (RelativeLayout)rootView.findViewById(R.id.deco_bg_layout);
		mBgLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v,
					int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				adjust_scrollview_height(R.id.deco_bg_scrollview,
						R.id.deco_background_above_tab_space);
			}
		});
		mBgColorGridView = (GridView)rootView.findViewById(R.id.deco_bg_color_gridview);
		bg_tab_init();
		
		// Needs to be set before sticker_index_init, sticker_sheet_init and mStickerTabMenu.init,
		// which all read sheets from it.
		mStickerBox3 = ((DecoActivity)getActivity()).getStickerBox3();

		//STICKER_INIT
		mStickerLayout = (RelativeLayout)rootView.findViewById(R.id.deco_sticker_layout);
		mStickerLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v,
					int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				adjust_scrollview_height(R.id.deco_sticker_index_view,
						R.id.deco_sticker_above_tab_space);
				adjust_scrollview_height(R.id.deco_sticker_otertab_view,
						R.id.deco_sticker_above_tab_space);
			}
		});
		sticker_index_init();
		sticker_sheet_init();
		
		mStkIndexTextView = (TextView) rootView.findViewById(R.id.deco_sticker_index_text);
		mStkIndexTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Noteworthy-Bold.otf"));
		mStkIndexTextView.setTextSize(18);

		mStkImageViewArray = new ArrayList<selectStickerEntity> ();
		
		//PHOTO_INIT
		mPhotoLayout = (LinearLayout)rootView.findViewById(R.id.deco_photo_layout);
		photo_camera_button_init();
		photo_album_button_init();

		mStickerTabMenu.init();

        if (ApplicationConfig.ad_enabled) {
			template_sheet_footer_adstir();
			bg_sheet_footer_adstir();
			sticker_index_footer_adstir();
			sticker_sheet_footer_adstir();
		}
		// When the activity was opened for the sticker index, the sticker panel is opened at once;
		// with mStickerSheetId still empty this shows the index.
		if (((DecoActivity) getActivity()).getItem().equals("stamp/index")) {
			footer_sticker_button_onClick(null);
		}

		debug_memory_info();			
		return rootView;
	}

	/**
	 * Sets handlers once; sticker_sheet_unlock_button later puts the sheet id in the tag of the
	 * shown button, and the review and share dialogs unlock the sheet named by that tag. The
	 * banner opens the url for the current sheet's webpage id.
	 */
	public void sticker_sheet_unlock_button_init() {
		View v;
		v = mRootView.findViewById(R.id.deco_stk_unlock_review_button);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFlurryAgent.logEventWithParameters("btn-unlockByReview", "tabID", mStickerSheetId);
				dialog_unlock_review(v);
			}
		});

		v = mRootView.findViewById(R.id.deco_stk_unlock_share_button);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFlurryAgent.logEventWithParameters("btn-unlockByShare", "tabID", mStickerSheetId);
				dialog_unlock_share(v);
			}
		});

		v = mRootView.findViewById(R.id.deco_stk_unlock_webpage_button);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFlurryAgent.logEventWithParameters("btn-unlockByWebaccess", "tabID", mStickerSheetId);
				dialog_unlock_webpage(v);
			}
		});

		v = mRootView.findViewById(R.id.deco_stk_unlock_webpage_banner);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "deco_stk_unlock_webpage_banner.onClick");
				String webpage_id = getUnlockWebpageId();
				String url = mUnlockWebpage.url(webpage_id);
				show_website(url);
			}
		});
	}

	/**
	 * On confirm the unlock of the tagged sheet is posted to run 5000 ms later and the review page
	 * is opened right after. The unlock does not wait for any result from the page; cancel only
	 * logs.
	 */
	public void dialog_unlock_review(final View i_v) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(R.string.dialog_unlock_review_title);
		b.setMessage(R.string.dialog_unlock_review_message);
		b.setCancelable(true);
		b.setNegativeButton(
				android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						FlurryAgent.logEvent("btn-unlockByReview-cancel");
					}
				});
		b.setPositiveButton(
				R.string.dialog_unlock_review_button,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						Log.d(TAG, "review:" + i_v.getTag());
						FlurryAgent.logEvent("btn-unlockByReview-yes");
						new Handler().postDelayed(new Runnable() {		
							@Override
							public void run() {
								unlock_sticker(i_v.getTag().toString());
							}}, 5000);
						show_website(ApplicationConfig.unlock_review_url);
					}
				});

		AlertDialog dlg = b.create();
		dlg.show();
	}

	/**
	 * Items 0 to 3 are four share targets and item 4 is cancel. Every choice but 4 posts the
	 * unlock of the tagged sheet to run 5000 ms later before starting the share through
	 * SocialUtil.
	 */
	public void dialog_unlock_share(final View i_v) {
		Log.v(TAG, "dialog_unlock_share:" +i_v.getTag());

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(R.string.dialog_unlock_share_title);

		CharSequence[] items = { "Twitter", "Facebook", "LINE", getString(R.string.email), getString(android.R.string.cancel) };
		b.setCancelable(true);
		b.setItems( items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v(TAG, "onClick:" + which + ":"+ i_v.getTag());
				// Equal to the position of the cancel label in items, the last of the five.
				final int CANCEL_BUTTON = 4;
				if (which != CANCEL_BUTTON) {
					new Handler().postDelayed(new Runnable() {		
						@Override
						public void run() {
							unlock_sticker(i_v.getTag().toString());
						}}, 5000);
				}
				switch(which) {
					case 0:
						FlurryAgent.logEvent("btn-unlockByShare-twitter");
			            SocialUtil.twitter(
			            		getActivity(),
		            			getString(R.string.unlock_share_twitter_subject), 
	            				getString(R.string.unlock_share_twitter_text));
			            break;
					case 1:
						FlurryAgent.logEvent("btn-unlockByShare-facebook");
		    			SocialUtil.facebook(
		    					getActivity(),
		    					getString(R.string.unlock_share_facebook_subject), 
		    					getString(R.string.unlock_share_facebook_text));
		    			break;
					case 2:
						FlurryAgent.logEvent("btn-unlockByShare-LINE");
						SocialUtil.line(
		            			getActivity(),
		        				getString(R.string.unlock_share_line_text));
			            break;
					case 3:
						FlurryAgent.logEvent("btn-unlockByShare-mail");
		    			SocialUtil.email(
		    					getActivity(),
		    					getString(R.string.unlock_share_email_subject), 
		    					getString(R.string.unlock_share_email_text));
		    			break;
					case CANCEL_BUTTON:
						FlurryAgent.logEvent("btn-unlockByShare-cancel");
						break;
				}
			}
		});

		AlertDialog dlg = b.create();
		dlg.show();
	}

	public void dialog_unlock_webpage(final View i_v) {
		// The tag carries the sheet id set by sticker_sheet_unlock_button.
		String sticker_id = i_v.getTag().toString();
		dialog_unlock_webpage(sticker_id);
	}
	/**
	 * Title, message and url come from the current sheet's webpage id, while the delayed unlock
	 * applies to sticker_id; the two match only when sticker_id is the current sheet.
	 */
	public void dialog_unlock_webpage(final String sticker_id) {
		final String webpage_id = getUnlockWebpageId();

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(mUnlockWebpage.title(webpage_id));
		b.setMessage(mUnlockWebpage.message(webpage_id));
		b.setCancelable(true);
		b.setNegativeButton(
				android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						FlurryAgent.logEvent("btn-unlockByWebaccess-cancel");
					}
				});
		b.setPositiveButton(
				R.string.dialog_unlock_webpage_button,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Log.v(TAG, "webpage:" + sticker_id);
						FlurryAgent.logEvent("btn-unlockByWebaccess-yes");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								unlock_sticker(sticker_id);
							}
						}, 5000);
						String url = mUnlockWebpage.url(webpage_id);
						show_website(url);
					}
				});

		AlertDialog dlg = b.create();
		dlg.show();
	}

	
	/**
	 * Any exception thrown while reading the current sheet's webpage id yields an empty string,
	 * which the unlock texts and urls then receive.
	 */
	String getUnlockWebpageId() {
		String webpage_id = "";
		try {
			webpage_id = mStickerBox3.getSheet(mStickerSheetId).mWebpageId;
		} catch (Exception e) {}
		return webpage_id;
	}

	/**
	 * Counts every canvas image, base photo and added photos included, so photos and stickers
	 * share the STICKER_LIMIT budget.
	 */
	private boolean is_greater_equal_sticker_limit() {
		boolean f;
		int size = mMainEditView.mImages.size();
		if (ApplicationConfig.STICKER_LIMIT <= size) {
			f = true;
		} else {
			f = false;
		}
		return f;
	}

	/**
	 * Counts template entries whose non-empty sticker id is unknown to StickerBox3; entries with
	 * an empty id are photos and never count. deco_import warns when the result is above zero.
	 */
	public int item_count_of_not_have(JsonCodeEntity i_jce) {
		int cnt = 0;
		for (int i=0; i<i_jce.stickerInfoArrayList.size(); i++) {
			String stk_id = i_jce.stickerInfoArrayList.get(i).stickerId;
			if (!stk_id.isEmpty() && mStickerBox3.getSticker(stk_id) == null) {
				cnt++;
			}
		}
		return cnt;
	}
	
	/* MainEditView */
	public void maineditor_init() {
		// Example: device width 1080 and ratio 2.25 give 1080 - 45 = 1035, and /2*2 rounds it down
		// to 1034; the height is then made equal to the width.
		mRootFrameLayoutWidth = (int) (mDeviceWidth - mDevicesHelper.getDeviceRatioCompToIphone()*20);
		mRootFrameLayoutHeight = (int) (mDeviceWidth - mDevicesHelper.getDeviceRatioCompToIphone()*20);
		mRootFrameLayoutWidth = mRootFrameLayoutWidth/2*2;
		mRootFrameLayoutHeight = mRootFrameLayoutWidth;
		Log.v(TAG, String.format("mRootFrameLayout w*h=%d*%d", mRootFrameLayoutWidth, mRootFrameLayoutHeight));
	
		/* Layout */
		FrameLayout.LayoutParams params;
		mRootFrameLayout = (FrameLayout)mRootView.findViewById(R.id.deco_root_framelayout);
		LinearLayout.LayoutParams rootFrameLayoutLp = new LinearLayout.LayoutParams(mRootFrameLayoutWidth,mRootFrameLayoutHeight);
		// Only a 20 px top margin separates the canvas from what is above it.
		rootFrameLayoutLp.setMargins(0, 20,	0, 0);
		mRootFrameLayout.setLayoutParams(rootFrameLayoutLp);
		mRootFrameLayout.setBackgroundColor(Color.parseColor("#FFEEF0"));
		mRootFrameLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				Log.d(TAG, String.format("mMainEditView w*h=%d*%d", mMainEditView.getWidth(), mMainEditView.getHeight()));
			}
		});

		/* MainEditView */
		mMainEditView = new MainEditView(getActivity());
		// The canvas gets a reference to this fragment.
		mMainEditView.setDecoFragment(this);

		params = new FrameLayout.LayoutParams(mRootFrameLayoutWidth,mRootFrameLayoutHeight);
		params.setMargins(0,0, 0, 0);
		
		mMainEditView.setLayoutParams(params);
		mMainEditView.setPadding(1, 1, 1, 1);

		// Without a base picture the canvas is added empty.
		if(mBasePicBitmap != null){
			mMainEditView.init(getActivity(),mBasePicBitmap);
			mMainEditView.loadPhotoImage(getActivity().getApplicationContext(),mBasePicBitmap);
		}

		mRootFrameLayout.addView(mMainEditView);

		// Runs after the canvas joins the layout; deco_import runs it again after rebuilding the
		// images.
		mMainEditView.initHandleDrawable(getActivity());
		Log.d(TAG, String.format("mMainEditView w*h=%d*%d", mMainEditView.getWidth(), mMainEditView.getHeight()));
	}
	
	/**
	 * A color id sets a parsed color and clears any resource; an image id sets a drawable resource
	 * over a transparent color. An id that is neither and has resource id 0 leaves both the
	 * background and mBackGroundString unchanged. mBackGroundString is written into the deco
	 * export.
	 */
	public void maineditor_set_background(String i_bg_id) {
		BackgroundBox bgbox = BackgroundBox.getInstance(getActivity());
		if (bgbox.isColor(i_bg_id)) {
			String color = bgbox.getColor(i_bg_id);
			mRootFrameLayout.setBackgroundResource(0);
			mRootFrameLayout.setBackgroundColor(Color.parseColor(color));
			mBackGroundString = i_bg_id;
		} else {
			int res_id = bgbox.getResourceId(i_bg_id);
			if (res_id != 0) {
				mRootFrameLayout.setBackgroundColor(Color.TRANSPARENT);
				mRootFrameLayout.setBackgroundResource(res_id);
				mBackGroundString = i_bg_id;
			}
		}
	}

	/* sticker_sheet */
	public void sticker_sheet_init() {
		// Builds the sheet view widgets once: the sheet xapk button starts hidden, then the buy
		// widget, the freetry button and the unlock buttons are set up. The three fixed free
		// thumbnails get 150 px with the shrink listener, and the large free sample gets 468 px.
		View rootView = mRootView;
		mStickerSheetXapkButton = new XapkButton(R.id.deco_stk_sheet_xapk);
		mStickerSheetXapkButton.setVisible(false);
		sticker_sheet_buy_button_init();
		sticker_sheet_freetry_button_init();
		mStkOtherTabsScrollView = (ScrollView)rootView.findViewById(R.id.deco_sticker_otertab_view);

		sticker_sheet_unlock_button_init();
		mStkTabFreeLayout = (LinearLayout)rootView.findViewById(R.id.deco_stk_tab_free_view);
		mStkTabPurchaseLayout = (LinearLayout)rootView.findViewById(R.id.deco_stk_tab_purchase_view);
		mStickerImage_OnTouchListener =new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					v.setLayoutParams(BitmapUtil.setLayoutParamsForLinear(130, 130, 15, 15, 15, 15));
					break;
				case MotionEvent.ACTION_CANCEL:	
				case MotionEvent.ACTION_UP:{
					v.setLayoutParams(BitmapUtil.setLayoutParamsForLinear(150, 150, 5, 5, 5, 5));
					break;
				}
				}
				return false;
			}
		};
		mStkTabFreeSample= (ImageView) rootView.findViewById(R.id.deco_stk_tab_free_sample);
		mStkTabFreeSample.setLayoutParams(BitmapUtil.setLayoutParamsForLinear(468, 468, 5, 5, 5, 5));

		mStkTabFree01 = (ImageView) rootView.findViewById(R.id.deco_stk_tab_free01);
		mStkTabFree02 = (ImageView) rootView.findViewById(R.id.deco_stk_tab_free02);
		mStkTabFree03 = (ImageView) rootView.findViewById(R.id.deco_stk_tab_free03);

		mStkTabFree01.setLayoutParams(BitmapUtil.setLayoutParamsForLinear(150, 150, 5, 5, 5, 5));
		mStkTabFree02.setLayoutParams(BitmapUtil.setLayoutParamsForLinear(150, 150, 5, 5, 5, 5));
		mStkTabFree03.setLayoutParams(BitmapUtil.setLayoutParamsForLinear(150, 150, 5, 5, 5, 5));

		mStkTabFree01.setOnTouchListener(mStickerImage_OnTouchListener);
		mStkTabFree02.setOnTouchListener(mStickerImage_OnTouchListener);
		mStkTabFree03.setOnTouchListener(mStickerImage_OnTouchListener);
		mStkTabFree01.setOnClickListener(this);
		mStkTabFree02.setOnClickListener(this);
		mStkTabFree03.setOnClickListener(this);
		
		mStkTabPurchaseSample = (ImageView) rootView.findViewById(R.id.deco_stk_tab_purchase_sample);
		mStkTabSignature = (TextView) rootView.findViewById(R.id.deco_stk_tab_signature);
		mStkTabSignature.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Noteworthy-Bold.otf"));
		mStkTabSignature.setTextColor(Color.parseColor("#666666"));
	}
	public void sticker_sheet_redraw() {
		/* st: 1=index, 2=sheet */
		int st;
		// The billing update callback runs this redraw. With the index showing (empty id) nothing
		// happens; otherwise the same layout choice as sticker_sheet is made again so purchase
		// state is shown afresh.
		if (mStickerSheetId.isEmpty()) {
			st = 1;
		} else {
			st = 2;
		}
		switch (st) {
			case 2:
				// A paid sheet or one with a wide sample uses the purchase layout, every other
				// sheet the free layout.
				if (mStickerBox3.getSheet(mStickerSheetId).mPurchase
						|| !mStickerBox3.getSheet(mStickerSheetId).mWideSample.isEmpty()) {
					sticker_sheet_purchase(mStickerSheetId);
				} else {
					sticker_sheet_free(mStickerSheetId);
				}
				break;
		}
	}
	public void sticker_sheet() {
		sticker_sheet(mStickerSheetId);
	}
	public void sticker_sheet(String i_stk_sheet_id) {
		/* st: 1=same sheet, 2=index, 3=other sheet */
		int st;
		// The same id does nothing, so tapping the current tab or reopening the sticker panel
		// keeps the built content. An empty id only records the index state without showing the
		// index; sticker_index_show does that. Any other id is recorded and its layout is built.
		if (i_stk_sheet_id.equals(mStickerSheetId)) {
			st = 1;
		} else if (i_stk_sheet_id.isEmpty()) {
			st = 2;
		} else {
			st = 3;
		}
		switch (st) {
			case 2:
				mStickerSheetId = i_stk_sheet_id;
				break;
			case 3:
				mStickerSheetId = i_stk_sheet_id;
				if (mStickerBox3.getSheet(i_stk_sheet_id).mPurchase
						|| !mStickerBox3.getSheet(i_stk_sheet_id).mWideSample.isEmpty()) {
					sticker_sheet_purchase(i_stk_sheet_id);
				} else {
					sticker_sheet_free(i_stk_sheet_id);
				}
				break;
		}
	}

	public void sticker_sheet_free(String i_stk_sheet_id) {
		// Order matters: the tab is scrolled into view, the sheet is scrolled to its top, all
		// sticker views are hidden, and then the free layout is shown. The missing-image count is
		// reset before the images load, so the xapk button reflects only this sheet.
		MyFlurryAgent.logEventWithParameters("show-stamp-sheet", "tabID", i_stk_sheet_id);

		mStickerTabMenu.smoothScrollTo(i_stk_sheet_id);
		sticker_sheet_scrollview_up();
		sticker_hide();
		mStkOtherTabsScrollView.setVisibility(View.VISIBLE);
		mStickerTabMenu.setCurrent(i_stk_sheet_id);
		mStkTabFreeLayout.setVisibility(View.VISIBLE);
		mBmpNotFoundCount = 0;
		sticker_large_sample_layout(i_stk_sheet_id);
		sticker_sheet_freetry_button(i_stk_sheet_id);
		sticker_sheet_signature(i_stk_sheet_id);

		boolean xapk_btn;
		if (!ApplicationConfig.xapk_main_enabled) {
			xapk_btn = false;
		} else if (mBmpNotFoundCount > 0) {
			xapk_btn = true;
		} else {
			xapk_btn = false;
		}
		mStickerSheetXapkButton.setVisible(xapk_btn);
	}
	
	/**
	 * Fills the large sample and the three fixed free slots from stickers 0, 1 and 2, so a free
	 * sheet needs at least three stickers. A non-empty mBg is parsed by Color.parseColor, which
	 * throws IllegalArgumentException for a string it cannot parse. The rest, from index 3 on, is
	 * built by sticker_sheet_for_free.
	 */
	public void sticker_large_sample_layout(String i_stk_sheet_id) {
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i_stk_sheet_id);
		Bitmap bm = sheet.getSampleBitmap();
		if (bm != null) {
			mStkTabFreeSample.setImageBitmap(bm);
		} else {
			mStkTabFreeSample.setImageBitmap(
					BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_not_found));
			mBmpNotFoundCount++;
		}

		StickerBox3.StickerEntity stk;
		
		stk = sheet.getSticker(0);
		bm = stk.getThumbBitmap();
		if (bm != null) {
			mStkTabFree01.setImageBitmap(bm);
		} else {
			mStkTabFree01.setImageBitmap(
					BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_not_found));
			mBmpNotFoundCount++;
		}
		if (!stk.mBg.isEmpty()) {
			mStkTabFree01.setBackgroundColor(parseColor(stk.mBg));
		}

		stk = sheet.getSticker(1);
		bm = stk.getThumbBitmap();
		if (bm != null) {
			mStkTabFree02.setImageBitmap(bm);
		} else {
			mStkTabFree02.setImageBitmap(
					BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_not_found));
			mBmpNotFoundCount++;
		}
		if (!stk.mBg.isEmpty()) {
			mStkTabFree02.setBackgroundColor(parseColor(stk.mBg));
		}

		stk = sheet.getSticker(2);
		bm = stk.getThumbBitmap();
		if (bm != null) {
			mStkTabFree03.setImageBitmap(bm);
		} else {
			mStkTabFree03.setImageBitmap(
					BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_not_found));
			mBmpNotFoundCount++;
		}
		if (!stk.mBg.isEmpty()) {
			mStkTabFree03.setBackgroundColor(parseColor(stk.mBg));
		}

	    sticker_sheet_for_free(i_stk_sheet_id);
	}
	
	int parseColor(String s) {
		return Color.parseColor(s);
	}

	public void sticker_sheet_purchase(String i_stk_sheet_id) {
		// Same steps as sticker_sheet_free, but uses the purchase layout, a full-width wide sample
		// and thumbnails from index 0.
		MyFlurryAgent.logEventWithParameters("show-stamp-sheet", "tabID", i_stk_sheet_id);

		mStickerTabMenu.smoothScrollTo(i_stk_sheet_id);
		sticker_sheet_scrollview_up();
		sticker_hide();
		mStkOtherTabsScrollView.setVisibility(View.VISIBLE);
		mStickerTabMenu.setCurrent(i_stk_sheet_id);
		mStkTabPurchaseLayout.setVisibility(View.VISIBLE);
		mStkTabSignature.setVisibility(View.VISIBLE);

		mBmpNotFoundCount = 0;
		sticker_sheet_wide_sample(i_stk_sheet_id);
		sticker_index_sample_set_full_width(mStkTabPurchaseSample);
		sticker_sheet_freetry_button(i_stk_sheet_id);
		sticker_sheet_for_purchase(i_stk_sheet_id);
		sticker_sheet_signature(i_stk_sheet_id);
		
		boolean xapk_btn;
		if (!ApplicationConfig.xapk_main_enabled) {
			xapk_btn = false;
		} else if (mBmpNotFoundCount > 0) {
			xapk_btn = true;
		} else {
			xapk_btn = false;
		}
		mStickerSheetXapkButton.setVisible(xapk_btn);
	}
	
	public void sticker_sheet_wide_sample(String i_stk_sheet_id) {
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i_stk_sheet_id);
		// Falls back to the plain sample when there is no wide sample bitmap.
		Bitmap bm = sheet.getWideSampleBitmap();
		if (bm == null) {
			bm  = sheet.getSampleBitmap();
		}
		if (bm != null) {
			mStkTabPurchaseSample.setImageBitmap(bm);
			// For a paid sheet without monthly pay, the seventh and each later tap on the sample
			// shows the buy widget if it is hidden. Each call makes a new listener, so the count
			// starts from zero each time the sheet is shown.
			if (!ApplicationConfig.isMonthlyPay && sheet.mPurchase) {
				mStkTabPurchaseSample.setOnClickListener(new OnClickListener() {
					private int cnt = 0;
					@Override
					public void onClick(View v) {
						cnt++;
						if (7 <= cnt) {
							if (!mHeaderWidgetBuy.isVisible()) {
								mHeaderWidgetBuy.show();
								Log.i(TAG, "mHeaderWidgetBuy.show");
							}
						}
					}
				});
			}
		} else {
			mStkTabPurchaseSample.setImageBitmap(
					BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_not_found));
			mBmpNotFoundCount++;
		}
	}

	void sticker_sheet_freetry_button_init() {
		mFreetryButton = (BulkFreetryButton)mRootView.findViewById(R.id.btn_freetry_sheet);
		// Both callbacks read mStickerSheetId at draw time, so they follow whatever sheet is
		// current when invalidate redraws the button.
		mFreetryButton.setIBeforeDraw(new BulkFreetryButton.IBeforeDraw() {
			@Override
			public boolean isPurchase() {
				StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(mStickerSheetId);
				return sheet.buyButtonVisible();
			}
			@Override
			public boolean isFreetry() {
				StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(mStickerSheetId);
				return (sheet.mFreetry ? true : false);
			}});
	}
	void sticker_sheet_freetry_button(String i_stk_sheet_id) {
		mFreetryButton.invalidate();
	}

	public void sticker_sheet_signature(String i_stk_sheet_id) {
		String signature = mStickerBox3.getSheet(i_stk_sheet_id).signature();
		// INVISIBLE keeps the signature's space in the layout when the sheet has none.
		if (signature.isEmpty()) {
			mStkTabSignature.setVisibility(View.INVISIBLE);
		} else {
			mStkTabSignature.setText(signature);
			mStkTabSignature.setVisibility(View.VISIBLE);
		}
	}

	private void confirm_deco(final Runnable i_runnable){
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.dialog_title);
		builder.setMessage(R.string.dialog_message);
		// Not cancellable by back or an outside tap; only OK runs i_runnable.
		builder.setCancelable(false);
		builder.setPositiveButton(
				android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				        i_runnable.run();
					}
				});
		builder.setNegativeButton(
				android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns null if the picture could not be written or added to the gallery.
	 */
	private File saveBitmapToSd(Bitmap i_bitmap){
		//解説 SDカードに画像ファイルを保存するメソッドです。
		Log.v(TAG, "saveBitmapToSd");
		// Any exception while getting the path, writing the image or adding it to the gallery is
		// logged and gives null; action_save_and_shareActivity turns null into a toast. A file may
		// already be written when the gallery step fails.
		FileFactory file_fac = new FileFactory(getActivity());
		File path = null;

		/* 画像をSDに保存 */
		try{
			path = file_fac.decoImage();
			
			BitmapUtil.saveImage(path,i_bitmap);
			
			//ギャラリーに追加
			BitmapUtil.addGallery(path,getActivity());
		}catch(Exception e){
			Log.e(TAG, "saveBitmapToSd:" + e.toString());
			path = null;
		}
		return path;
	}
	
	private void BillingHelper_init() {
		mBillingHelper = ((DecoActivity)getActivity()).getBillingHelper();

		// The three runnables reach views only when the billing helper runs them: the first two
		// show and hide the wait screen, the third redraws the current sheet.
		Runnable runWaitScreenOn = new Runnable() { @Override public void run() { setWaitScreen(true ); } };
		Runnable runWaitScreenOff= new Runnable() { @Override public void run() { setWaitScreen(false ); } };
		Runnable runUpdateUi     = new Runnable() { @Override public void run() { sticker_sheet_redraw(); } };
		if (mBillingHelper != null) {
			mBillingHelper.setCallbacks(runWaitScreenOn, runWaitScreenOff, runUpdateUi);
		}
	}

	public void photo_album_button_init() {
		final ImageView imgv = (ImageView)mRootView.findViewById(R.id.deco_photo_album_button);

		imgv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photo_album_button_onClick(v);
			}
		});
	}
	public void photo_album_button_onClick(View v) {
		FlurryAgent.logEvent("btn-add-photo-album");
		Log.v(TAG, "click deco_photo_album_layout");
		// The limit is checked before leaving; the picked image comes back through
		// onActivityResult under REQUEST_PICTURE_UTIL.
		if (is_greater_equal_sticker_limit()) {
			dialog_sticker_limit();
		} else {				    
			IntentFactory intent_factory = new IntentFactory(getActivity());
			Intent intent = intent_factory.albumUtil();
			startActivityForResult(intent, REQUEST_PICTURE_UTIL);
		}
	}

	public void photo_camera_button_init() {
		final ImageView imgv = (ImageView)mRootView.findViewById(R.id.deco_photo_camera_button);

		imgv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photo_camera_button_onClick(v);
			}
		});
	}
	public void photo_camera_button_onClick(View v) {
		FlurryAgent.logEvent("btn-add-photo-camera");
		Log.v(TAG,"click deco_photo_camera_layout");
		if (is_greater_equal_sticker_limit()) {
			dialog_sticker_limit();
		} else {				    
		    IntentFactory intent_factory = new IntentFactory(getActivity());
		    Intent intent = intent_factory.cameraUtil();
			startActivityForResult(intent, REQUEST_PICTURE_UTIL);
		}
	}

	public void removeFilter(){
		// For each selected canvas image, restores tmpDrawable and resets the filter id, then
		// clears the filter state of mAddStickerList at the same index, so both lists need
		// matching indexes.
		for(int i = 0;i < mMainEditView.mImages.size();i++){
			if(mMainEditView.mImages.get(i).pSelectFlg){
				filter_menu_redraw();
				/* 描いた画像を追加 */
				mMainEditView.changeImage(getActivity(),mMainEditView.mImages.get(i).tmpDrawable);
				mMainEditView.mImages.get(i).addFilterId = 0;
				mMainEditView.invalidate();
				mAddStickerList.get(i).pOriginalPic = null;
			    mAddStickerList.get(i).pFilterFlg = false;
			    mAddStickerList.get(i).addFilterId = 0;
			}
		}
	}
	private void changeFilter(int filterId) {
		// Acts only on selected entries. The first time an entry is filtered (pFilterFlg false),
		// the bitmap now on pPicImageView is kept as pOriginalPic. A later call with a different
		// id puts pOriginalPic back on the view. Either way the id is recorded and the menu
		// highlight follows it.
		for(int i = 0;i < mAddStickerList.size();i++){
			if(mAddStickerList.get(i).pFilterFlg){
				if(mAddStickerList.get(i).addFilterId != filterId){
					if(mAddStickerList.get(i).pSelectFlg){
						Bitmap bitmap = mAddStickerList.get(i).pOriginalPic;
						mAddStickerList.get(i).pPicImageView.setImageBitmap(bitmap);
					    mAddStickerList.get(i).addFilterId = filterId;
					    filter_menu_current(i);
					    mAddStickerList.get(i).pFilterFlg = true;
					}
				}
			} else {
				if(mAddStickerList.get(i).pSelectFlg){
					
					BitmapDrawable bitmapDrawable = (BitmapDrawable) mAddStickerList.get(i).pPicImageView.getDrawable();
					Bitmap bitmap = bitmapDrawable.getBitmap();
				    mAddStickerList.get(i).pOriginalPic = bitmap;
	     			mAddStickerList.get(i).pPicImageView.setImageBitmap(bitmap);
			    	mAddStickerList.get(i).addFilterId = filterId;
			    	filter_menu_current(i);
			    	mAddStickerList.get(i).pFilterFlg = true;
				}
			}
		}
	}

	public void filter_menu_init() {
		FilterBox fb = new FilterBox();
		ArrayList<FilterBox.DecoFilterEntity> arrlist = fb.getDecoFiltersArrayList();
		DecoFilterMenuAdapter adapter = new DecoFilterMenuAdapter(getActivity(), R.layout.listitem_deco_filter_menu, arrlist);
		GridView v = (GridView) mRootView.findViewById(R.id.deco_filter_menu);
		// One column per filter lays the grid out as a single row inside the horizontal filter
		// scroll view.
		v.setNumColumns(arrlist.size());
		v.setAdapter(adapter);
		v.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				filter_menu_onClick(view);
			}		
		});
		
		// Restores the highlight and item scale on release or cancel; returning false lets the
		// grid still deliver the item click.
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					filter_menu_redraw();
					break;
				}
				return false;
			}});
	}
	public void filter_menu_onClick(View i_view) {
		// Only a selected photo can be filtered. The item view's tag must be the
		// FilterBox.DecoFilterEntity for that position, and its id goes to FilterApiCallableTask
		// with mAddStickerList and this fragment.
		boolean f = allow_to_filter();
		Log.v(TAG, "allow_to_filter=" + f);
		if (f) {
			FilterBox.DecoFilterEntity item = (FilterBox.DecoFilterEntity)i_view.getTag();
			MyFlurryAgent.logEventWithParameters("select-filter-item", "filterID", item.mName);
			new FilterApiCallableTask(getActivity(), R.id.main_progressview, mAddStickerList, item.mId, this).execute();
		}
	}
	boolean allow_to_filter() {
		boolean f;
		int i;
		String sticker_id;
		// A negative index means nothing is selected. The result is true only for an image whose
		// addStickerId is null or empty, that is a photo, never a sticker.
		i = mMainEditView.getSelectedIndex();
		Log.v(TAG, "mMainEditView.getSelectedIndex()=" + i);
		if (i < 0) {
			f = false;
		} else {
			MainEditView.Img img = mMainEditView.mImages.get(i);
			if (img == null) {
				f = false;
			} else {
				sticker_id = img.addStickerId;
				Log.v(TAG, "sticker_id=" + sticker_id);
				if (sticker_id == null || sticker_id.isEmpty()) {
					f = true;
				} else {
					f = false;
				}
			}
		}
		Log.v(TAG, "allow_to_filter=" + f);
		return f;
	}
	public void filter_menu_redraw() {
		// Paints the cell at mFilterMenuIndex white and every other cell dark, and resets each
		// icon's scale to 1. Only child views the grid has created are touched.
		GridView gv = (GridView)mRootView.findViewById(R.id.deco_filter_menu);
		for (int i=0; i<gv.getChildCount(); i++) {
			if (i == mFilterMenuIndex) {
				gv.getChildAt(mFilterMenuIndex).setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				gv.getChildAt(i).setBackgroundColor(Color.parseColor("#111111"));
			}
			ImageView imgv = (ImageView)gv.getChildAt(i).findViewById(R.id.deco_filter_menu_imageview);
			imgv.setScaleX(1.0f);
			imgv.setScaleY(1.0f);
		}
	}
	public void filter_menu_current(int i_stk_idx) {
		// An index beyond mAddStickerList keeps the previous highlight and only repaints.
		if (i_stk_idx < mAddStickerList.size()) {
			int id = mAddStickerList.get(i_stk_idx).addFilterId;
			mFilterMenuIndex = new FilterBox().getIndex(id);
		}
		filter_menu_redraw();
	}

	public void footer_arrow_init() {
		HashMap<FooterArrow, Integer> map = new HashMap<FooterArrow, Integer>();
		map.put(FooterArrow.BACKGROUND, R.id.deco_footer_arraw_background);
		map.put(FooterArrow.STICKER   , R.id.deco_footer_arraw_sticker);
		map.put(FooterArrow.PHOTO     , R.id.deco_footer_arraw_photo);
		for (FooterArrow key : map.keySet()) {
			mFooterArrows.put(key, (ImageView) mRootView.findViewById(map.get(key)));
		}
	}
	public void footer_arrow_clear() {
		mFooterArrowIndex = FooterArrow.OFF;
		for (FooterArrow key : mFooterArrows.keySet()) {
			mFooterArrows.get(key).setVisibility(View.INVISIBLE);
		}
	}
	public void footer_arrow_current(FooterArrow i_key) {
		mFooterArrowIndex = i_key;
		for (FooterArrow key : mFooterArrows.keySet()) {
			if (key == i_key) {
				mFooterArrows.get(key).setVisibility(View.VISIBLE);
			} else {
				mFooterArrows.get(key).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void footer_back_button_init() {
		mFooterBackImage = (DecoFooterButtonImageView) mRootView.findViewById(R.id.deco_footer_back);
		mFooterBackImage.init(R.drawable.deco_footer_back, R.drawable.deco_footer_back_on);
		mFooterBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footer_back_button_onClick(v);
			}
		});
	}
	public void footer_back_button_onClick(View v) {
		// The export string is checked by DecoStringUtil.isBeingEdited; an edited canvas asks
		// before leaving.
		if (decoIsBeingEdited()) {
			confirm_back();
		} else {
			action_back();
		}
	}
	void action_back() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and finishes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	void confirm_back() {
		FlurryAgent.logEvent("btn-clearCanvas");
		Log.v(TAG, "Clicked Footer Back.");
		
    	AlertDialog.Builder backbuilder = new AlertDialog.Builder(getActivity());
    	backbuilder.setIcon(android.R.drawable.ic_dialog_alert);
    	backbuilder.setTitle(R.string.deco_dialog_back_title);
    	backbuilder.setMessage(R.string.deco_dialgo_back_message);
    	backbuilder.setCancelable(false);
    	backbuilder.setPositiveButton(
    		android.R.string.ok,
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				action_back();
	            }
    		});
    	backbuilder.setNegativeButton(
    		android.R.string.cancel,
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    	AlertDialog backdialog = backbuilder.create();
    	backdialog.show();
	}
	
	public void footer_bg_button_init() {
		mFooterBgImage = (DecoFooterButtonImageView) mRootView.findViewById(R.id.deco_footer_background);
		mFooterBgImage.init(R.drawable.deco_footer_background, R.drawable.deco_footer_background_on);
		mFooterBgImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footer_bg_button_onClick(v);
			}
		});
	}
	public void footer_bg_button_onClick(View v) {
		FlurryAgent.logEvent("btn-background");
		Log.v(TAG, "Clicked Footer Backgrounds.");
		// The arrow toggles against mFooterArrowIndex, and the panel toggles on its own
		// visibility; closing the panel clears the arrow as well. The template, sticker and photo
		// panels are always hidden.
		if (mFooterArrowIndex != FooterArrow.BACKGROUND) {
			footer_arrow_current(FooterArrow.BACKGROUND);
		} else {
			footer_arrow_clear();
		}
		mTempLayout.setVisibility(View.GONE);
		if(mBgLayout.getVisibility() == View.VISIBLE){
			mBgLayout.setVisibility(View.GONE);
			footer_arrow_clear();
		}else{
			mBgLayout.setVisibility(View.VISIBLE);
		}
		mStickerLayout.setVisibility(View.GONE);
		mPhotoLayout.setVisibility(View.GONE);
		// Runs even when the panel closes; reopening the same tab returns early inside bg_sheet.
		bg_sheet();
	}
	
	public void footer_sticker_button_init() {
		mFooterStickerImage = (DecoFooterButtonImageView) mRootView.findViewById(R.id.deco_footer_sticker);
		mFooterStickerImage.init(R.drawable.deco_footer_sticker, R.drawable.deco_footer_sticker_on);
		mFooterStickerImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				footer_sticker_button_onClick(v);
			}
		});
	}
	public void footer_sticker_button_onClick(View v) {
		FlurryAgent.logEvent("btn-overlay");
		Log.v(TAG,"Clicked Footer Sticker.");
		if (mFooterArrowIndex != FooterArrow.STICKER) {
			footer_arrow_current(FooterArrow.STICKER);
		} else {
			footer_arrow_clear();
		}
		mTempLayout.setVisibility(View.GONE);
		mBgLayout.setVisibility(View.GONE);

		if(mStickerLayout.getVisibility() == View.VISIBLE){
			mStickerLayout.setVisibility(View.GONE);
		}else{
			mStickerLayout.setVisibility(View.VISIBLE);
			// With no sheet chosen the index is built; otherwise sticker_sheet gets the same id,
			// takes its same-sheet branch and leaves the built sheet as it was.
			if (mStickerSheetId.isEmpty()) {
				sticker_index();
			} else {
				sticker_sheet(mStickerSheetId);
			}
		}
		mPhotoLayout.setVisibility(View.GONE);
	}
	
	public void footer_photo_button_init() {
		mFooterPhotoImage = (DecoFooterButtonImageView) mRootView.findViewById(R.id.deco_footer_photo);
		mFooterPhotoImage.init(R.drawable.deco_footer_photo, R.drawable.deco_footer_photo_on);
		mFooterPhotoImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				footer_photo_button_onClick(v);
			}
		});
	}
	public void footer_photo_button_onClick(View v) {
		FlurryAgent.logEvent("btn-addPhoto");
		Log.v(TAG, "Clicked Footer Photo.");
		if (mFooterArrowIndex != FooterArrow.PHOTO) {
			footer_arrow_current(FooterArrow.PHOTO);
		} else {
			footer_arrow_clear();
		}
		mTempLayout.setVisibility(View.GONE);
		mBgLayout.setVisibility(View.GONE);
		mStickerLayout.setVisibility(View.GONE);
		if(mPhotoLayout.getVisibility() == View.VISIBLE){
			mPhotoLayout.setVisibility(View.GONE);
		} else {
			mPhotoLayout.setVisibility(View.VISIBLE);
			// The filter strip is hidden whenever the photo panel opens.
			mDecoFilterScrollView.setVisibility(View.GONE);
		}
	}
	
	public void footer_save_button_init() {
		mFooterSaveImage = (DecoFooterButtonImageView) mRootView.findViewById(R.id.deco_footer_save);
		mFooterSaveImage.init(R.drawable.deco_footer_save, R.drawable.deco_footer_save_on);
		mFooterSaveImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footer_save_button_onClick(v);
			}
		});
	}
	public void footer_save_button_onClick(View v) {
		save_photo();
	}
	
	public void ChangeSelectFlgTrue(int count, int size, boolean isFilterLock, boolean isTouch) {
		// count is the selected index and size the image count. The center buttons' tags become
		// "touch" or "notouch" for the tool handlers, and the effect tag "filter" or "nofilter";
		// the notouch block runs last so it wins. Up and down: count 0 with size 2 disables both,
		// count 0 with a larger size enables only up, count equal to size - 2 enables only down,
		// anything between enables both. Example: size 4, count 2 gives down on, up off. count
		// above 0 with size 1 or less matches no branch and keeps the previous state.
		Log.v(TAG, String.format("ChangeSelectFlogTrue count=%d, size=%d, isFilterLock=%b, isTouch=%b", count, size, isFilterLock, isTouch));
		
		if(isTouch){
      		mDecoFilterScrollView.setVisibility(View.VISIBLE);
      		mDecoFilterUnderArrow.setVisibility(View.VISIBLE);
      		mDecoCenterEffect.setTag("touch");
      		mDecoCenterFlip.setTag("touch");
      		mDecoCenterLock.setTag("touch");
      		mDecoCenterDown.setTag("touch");
      		mDecoCenterUp.setTag("touch");
      		mDecoCenterDelete.setTag("touch");
      	}

		if (!allow_to_filter()) {
			mDecoFilterScrollView.setVisibility(View.INVISIBLE);
			mDecoCenterEffect.setTag("nofilter");
			mDecoFilterUnderArrow.setVisibility(View.INVISIBLE);
		} else {
			mDecoFilterScrollView.setVisibility(View.VISIBLE);
			mDecoCenterEffect.setTag("filter");
			mDecoFilterUnderArrow.setVisibility(View.VISIBLE);
		}
		filter_menu_current(count);

		mDecoCenterEffect.setClickable(true);		
		mDecoCenterFlip.setClickable(true);				
		mDecoCenterLock.setClickable(true);

		if(count == 0 && size== 2){
			Log.d(TAG,"Got here 1!!!!!!");
			mDecoCenterDown.setClickable(false);			
			mDecoCenterUp.setClickable(false);			
		}
		else if(count == 0 && size > 1 && size != 2){
			Log.d(TAG,"Got here 2!!!!!!");
			mDecoCenterDown.setClickable(false);			
			mDecoCenterUp.setClickable(true);
		}
		else if(count > 0 && size > 1 && size-2 != count){
			Log.d(TAG,"Got here 3!!!!!");
			mDecoCenterDown.setClickable(true);			
			mDecoCenterUp.setClickable(true);
		}
		else if(count > 0 && size > 1 && size-2 == count){
			Log.d(TAG,"Got here 4!!!!!!");
			mDecoCenterDown.setClickable(true);			
			mDecoCenterUp.setClickable(false);
		}
		mDecoCenterDelete.setClickable(true);
		
		if(!isTouch){
			mDecoFilterScrollView.setVisibility(View.INVISIBLE);
			mDecoFilterUnderArrow.setVisibility(View.INVISIBLE);
			mDecoCenterEffect.setTag("notouch");
			mDecoCenterFlip.setTag("notouch");
			mDecoCenterLock.setTag("notouch");
			mDecoCenterDown.setTag("notouch");
			mDecoCenterUp.setTag("notouch");
			mDecoCenterDelete.setTag("notouch");
		}
		
		if(mPhotoLayout.getVisibility() == View.VISIBLE){
			mPhotoLayout.setVisibility(View.GONE);
			footer_arrow_clear();
		}
	}

	private void ChangeSelectFlgTrue(int count) {
		// Uses mAddStickerList.size() - 1 as the top index. Example: 3 entries and count 2 give
		// down on, up off. It sets no pSelectFlg; it only shows the filter strip and sets the
		// buttons.
		Log.v(TAG,"ChangeSelectFlogTrue count="+count);
		mDecoFilterScrollView.setVisibility(View.VISIBLE);
		mDecoFilterUnderArrow.setVisibility(View.VISIBLE);
		mDecoCenterEffect.setClickable(true);
      	mDecoCenterFlip.setClickable(true);				
      	mDecoCenterLock.setClickable(true);

      	if(count == 0 && mAddStickerList.size() == 1 ){
      		Log.v(TAG,"Change got here 1");
      		mDecoCenterDown.setClickable(false);			
      		mDecoCenterUp.setClickable(false);
      	}
      	else if(count == 0 && mAddStickerList.size() > 1){
      		Log.v(TAG,"Change got here 2");
      		mDecoCenterDown.setClickable(false);			
      		mDecoCenterUp.setClickable(true);
      	}
      	else if(count > 0 && mAddStickerList.size() > 1 && mAddStickerList.size()-1 != count){
      		Log.v(TAG,"Change got here 3");
      		mDecoCenterDown.setClickable(true);			
      		mDecoCenterUp.setClickable(true);
      	}
      	else if(count > 0 && mAddStickerList.size() > 1 && mAddStickerList.size()-1 == count){
      		Log.v(TAG,"Change got here 4");
      		mDecoCenterDown.setClickable(true);			
      		mDecoCenterUp.setClickable(false);
      	}
      	mDecoCenterDelete.setClickable(true);
      	
      	if(mPhotoLayout.getVisibility() == View.VISIBLE){
			mPhotoLayout.setVisibility(View.GONE);
			footer_arrow_clear();
		}
	}

	private void ChangeSelectFlgFalse(int count) {
		// Clears pSelectFlg at count, hides the filter strip and disables all six center buttons;
		// an open photo panel closes with its arrow.
		Log.v(TAG,"ChangeSelectFlgFalse count="+count);
		mAddStickerList.get(count).pSelectFlg = false;
		mDecoFilterScrollView.setVisibility(View.INVISIBLE);
		mDecoFilterUnderArrow.setVisibility(View.INVISIBLE);
     	mDecoCenterEffect.setClickable(false);
      	mDecoCenterFlip.setClickable(false);				
      	mDecoCenterLock.setClickable(false);
      	mDecoCenterDown.setClickable(false);			
      	mDecoCenterUp.setClickable(false);
      	mDecoCenterDelete.setClickable(false);
      	if(mPhotoLayout.getVisibility() == View.VISIBLE){
			mPhotoLayout.setVisibility(View.GONE);
			footer_arrow_clear();
		}
	}
	
	private void saveParams(View v,int count,int diffX, int diffY) {
		// Stores the view's centre in layout coordinates from its current left, top and size.
		mAddStickerList.get(count).addCenterX = v.getLeft()+v.getWidth()/2;
		mAddStickerList.get(count).addCenterY = v.getTop()+v.getHeight()/2;
	}

	private void addTemplateView(JsonStickerInfoEntity stickerInfo, String backgroundString) {
		// A non-empty sticker id unknown to StickerBox3 skips the entry completely, with no list
		// entry added; item_count_of_not_have counts these for the import warning.
		if (!stickerInfo.stickerId.isEmpty()
				&& mStickerBox3.getSticker(stickerInfo.stickerId) == null) {
			/* ステッカーが読み込めない場合は無視 */
			return;
		}
		
		int stickerCount = mAddStickerList.size();
		
		Log.d(TAG, "addTemplateView mAddStickerList.size() " + mAddStickerList.size());
		String stickerId	= stickerInfo.stickerId;
		// Integer math runs left to right: c*2*deviceWidth/640*620/640. Example: width 1080 and
		// centerX 160 give 320, 345600, 540, 334800, and finally 523 (523.125 truncated).
		int   centerX		= stickerInfo.centerX*2*mDeviceWidth/PIC_WIDTH*620/PIC_WIDTH;
		int   centerY		= stickerInfo.centerY*2*mDeviceWidth/PIC_HEIGHT*620/PIC_HEIGHT;
		int   angle			= stickerInfo.angle;
		int   width			= stickerInfo.width*2*mDeviceWidth/PIC_WIDTH*620/PIC_WIDTH;
		int   height		= stickerInfo.height*2*mDeviceWidth/PIC_HEIGHT*620/PIC_HEIGHT;
		int 	widthRatio = stickerInfo.widthRatio;
		boolean flipFlag = false;
		// A width ratio of -1 marks a flipped item; both ratios are then made positive.
		if(widthRatio == -1){
			flipFlag = true;
		}
        widthRatio = Math.abs(widthRatio);
		int 	heightRatio = stickerInfo.heightRatio;
        heightRatio = Math.abs(heightRatio);
		int 	filterId = stickerInfo.filterId;
		
		// Appended before the canvas is loaded so index stickerCount exists for the fields set
		// below.
		mAddStickerList.add(stickerCount, new AddStickerEntity());

		Log.v(TAG, String.format("stickerId = %s", stickerId));
		StickerBox3.StickerEntity stk = mStickerBox3.getSticker(stickerId);

		Log.v(TAG, String.format("centerX = %d, centerY = %d", centerX,centerY));
		Log.v(TAG, String.format("widthRatio = %d, heightRatio = %d", widthRatio, heightRatio));
		Log.v(TAG, String.format("flipFlag = %b", flipFlag));

		if (stk == null) {
			// Photo entry: the file at mImageFilePath is decoded when given, else the base picture
			// is used. A failed decode gives null and nothing is loaded, but the list entry added
			// above stays.
			Bitmap picBitmap = mBasePicBitmap;
			if (stickerInfo.mImageFilePath != null &&
					!stickerInfo.mImageFilePath.isEmpty()) {
				try {
					BitmapFactory.Options opts= new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					picBitmap = BitmapFactory.decodeFile(stickerInfo.mImageFilePath, opts);
				} catch (Exception e) {}
			}
			if(picBitmap != null){
				mMainEditView.initFromTemplate(this.getActivity(),picBitmap, stickerInfo.mImageFilePath);
				mMainEditView.loadImagesFromTemplate(this.getActivity(),picBitmap
						,angle,centerX,centerY,widthRatio,heightRatio,width,height,filterId,stickerId, flipFlag, false, true);
				mAddStickerList.get(stickerCount).addStickerId = stickerId;
			}
		} else {
			boolean isFilterLock = stk.mIsFilterLock;
			boolean editable = stk.editable();
			Bitmap picBitmap = stk.getOriginalBitmap();
			Log.v(TAG, String.format("stk.getOriginalPath = %s", stk.getOriginalPath()));
			Log.v(TAG, String.format("stk.editable = %b", stk.editable()));
			if(picBitmap != null){
				mMainEditView.initFromTemplate(this.getActivity(),picBitmap);
				mMainEditView.loadImagesFromTemplate(this.getActivity(),picBitmap
						,angle,centerX,centerY,widthRatio,heightRatio,width,height,filterId,stickerId, flipFlag, isFilterLock, editable);
				mAddStickerList.get(stickerCount).addStickerId = stickerId;
			}
		}

		mAddStickerList.get(stickerCount).addCenterX 	 = centerX;
		mAddStickerList.get(stickerCount).addCenterY 	 = centerY;
		mAddStickerList.get(stickerCount).addAngle 		 = angle;
		mAddStickerList.get(stickerCount).addWidth 		 = width;
		mAddStickerList.get(stickerCount).addHeight 	 = height;
		mAddStickerList.get(stickerCount).addWidthRatio = widthRatio;
		mAddStickerList.get(stickerCount).addHeightRatio = heightRatio;
		mAddStickerList.get(stickerCount).addFilterId = filterId;

		// Every call writes the same template background.
		mBackGroundString = backgroundString;

		/* 追加したステッカーを選択状態にする */
		ChangeSelectFlgTrue(stickerCount);
		/* テンプレートの中にエフェクトが必要な場合は、かける */
		if(mAddStickerList.get(stickerCount).addFilterId != 0){
			Log.d(TAG, "addFilterId = " + mAddStickerList.get(stickerCount).addFilterId);
			changeFilter(mAddStickerList.get(stickerCount).addFilterId);
		}
	}

	private void action_save_and_shareActivity() {
		//保存処理 deco文字列と画像のファイルパスを取得
		String deco_str = deco_export();
		File file = action_save();
		if(file == null){
			Toast.makeText(getActivity(), R.string.error_failed_to_save_image, Toast.LENGTH_LONG).show();
			return;
		}

		//ShareActivity表示処理
		action_shareActivity(deco_str,file);
	}

	private File action_save() {
		// mRootFrameLayoutをBitmapに変換してSDカードに保存
		mRootFrameLayout.setDrawingCacheEnabled(false);
		mRootFrameLayout.setDrawingCacheEnabled(true);
		
		Bitmap bm = Bitmap.createBitmap(mRootFrameLayout.getDrawingCache());
		return saveBitmapToSd(bm);
	}
	public String deco_export() {
		return deco_export(false);
	}
	public String deco_export(boolean i_imgpath_enabled) {
		int centerX;
		int centerY;
		int angle;
		int picWidth;
		int picHeight;
		int picWidthRatio;
		int picHeightRatio;
	 
		String stickerId;
		String imgpath;
		int filterId;
		ArrayList<MainEditView.Img> images = mMainEditView.mImages;
		/* テンプレートを作成 */
		String templateString = "";
		// The loop stops at size()-1, so the last entry of images is never written.
		for (int i=0; i<images.size()-1; i++) {
			if(images.get(i).addStickerId != null && !images.get(i).addStickerId.isEmpty()){
				stickerId = images.get(i).addStickerId;
				imgpath = "";
			}else{
				stickerId = "";
				imgpath = images.get(i).mImageFilePath;
			}
			
			// Reverse of the addTemplateView scale. Example: width 1080 and centerX 523 give 261,
			// 167040, 154, 98560, then 158, so a template value of 160 comes back as 158.
			centerX = (int)images.get(i).centerX/2*PIC_WIDTH/mDeviceWidth*PIC_WIDTH/620;
			centerY = (int)images.get(i).centerY/2*PIC_HEIGHT/mDeviceWidth*PIC_HEIGHT/620;
			// The angle is converted from radians to whole degrees, truncated.
			angle = (int)(images.get(i).angle*180/(float)Math.PI);
			picWidth = (int)(images.get(i).width
					*images.get(i).scaleX/2*PIC_WIDTH/(float)mDeviceWidth*PIC_WIDTH/620);
			picHeight = (int)(images.get(i).height
					*images.get(i).scaleY/2*PIC_HEIGHT/(float)mDeviceWidth*PIC_HEIGHT/620);
			// Flip is written as width ratio -1; the height ratio is always 1.
			if(images.get(i).flipFlg){
				picWidthRatio = -1;
			}else{
				picWidthRatio = 1;
			}
			picHeightRatio = 1;
			filterId = images.get(i).addFilterId;
			/* 幅と高さを大きい方にそろえる */
			if(picWidth < picHeight){
				picWidth = picHeight;
			}else if(picHeight < picWidth){
				picHeight = picWidth;
			}
		 
			String tempString
			= stickerId + ";"
				+ String.valueOf(centerX) + ":"+ String.valueOf(centerY) + ";"
				+ String.valueOf(angle) + ";"
				+ String.valueOf(picWidth) + ":"+ String.valueOf(picHeight) + ";" 
				+ String.valueOf(picWidthRatio) + ":"+ String.valueOf(picHeightRatio)
				+ ";" + String.valueOf(filterId);
			if(i_imgpath_enabled){
				String buf = "";
				// An exception from encode, including one for a null path, leaves the path field
				// empty.
				try {
					buf = URLEncoder.encode(imgpath, "UTF-8");
				} catch(Exception e){
				}
				tempString += ";" + buf;
			}		
			tempString += ",";
			templateString += tempString;
		}
		// Each "#" in the background id becomes "bg" before it joins the export string.
		String bg = mBackGroundString.replace("#", "bg");
		String deco_str = "http://deco.example/pico/?tpl=1|a|"+ templateString + "|" + bg;
		Log.v(TAG, "deco_str" + deco_str);
		return deco_str;
	}

	private void action_shareActivity(String i_deco_str, File i_file) {
		Intent intent = new Intent(getActivity(), ShareActivity.class);
		intent.putExtra("DECO_STRING", i_deco_str);
		intent.putExtra("DECO_PICTURE_PATH", i_file.toString());
		// Started from the activity with request code 3, so the result goes to the activity and
		// not to onActivityResult here.
		getActivity().startActivityForResult(intent,3);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void addStickerView(int stickerCount, String stickerId) {
		Log.v(TAG, String.format("addStickerView(%d, %s)", stickerCount, stickerId));
		// The sticker id must be known to StickerBox3. A list entry is added only when the
		// original bitmap loads.
		StickerBox3.StickerEntity stk = mStickerBox3.getSticker(stickerId);
		boolean isFilterLock = stk.mIsFilterLock;
		Log.v(TAG, "isFilterLock : " + isFilterLock);
		Log.v(TAG, "stk.getOriginalPath : " + stk.getOriginalPath());
		Bitmap picBitmap = stk.getOriginalBitmap();
		if (picBitmap != null) {
			mAddStickerList.add(stickerCount, new AddStickerEntity());
			mMainEditView.initSticker(this.getActivity(),picBitmap);
			mMainEditView.loadStickerImages(this.getActivity(),picBitmap,stickerId, isFilterLock);
			mMainEditView.invalidate();
			// Size is half the bitmap scaled to the device: a 400 px bitmap on a 1080 px device
			// gives 200*1080/640 = 337. With a 1034 px canvas the margin is (1034 - 337)/2 = 348,
			// so centerX is 168 + 348 = 516, near the middle, and centerY is half the height plus
			// 20.
			int addPicWidth = picBitmap.getWidth()/2*mDeviceWidth/PIC_WIDTH;
			int addPicHeight = picBitmap.getHeight()/2*mDeviceWidth/PIC_HEIGHT;
			int addPicMarginsX = (mRootFrameLayoutWidth - addPicWidth)/2;
			mAddStickerList.get(stickerCount).addCenterX = addPicWidth/2+addPicMarginsX;
			mAddStickerList.get(stickerCount).addCenterY = addPicHeight/2 + 20;
			mAddStickerList.get(stickerCount).addAngle = 0;
			mAddStickerList.get(stickerCount).addWidth = addPicWidth;
			mAddStickerList.get(stickerCount).addHeight = addPicHeight;
			mAddStickerList.get(stickerCount).addWidthRatio = 1;
			mAddStickerList.get(stickerCount).addHeightRatio = 1;
			mAddStickerList.get(stickerCount).addFilterId = 0;

			ChangeSelectFlgTrue(stickerCount);
			mMainEditView.setInvalidateStrokeAllow();
			mMainEditView.invalidate();
		}
	}

	private void sticker_sheet_for_free(String i_stk_sheet_id) {
		Log.v(TAG, "sticker_sheet_for_free:" + i_stk_sheet_id);
		// The id is recorded before the header and buy button read the current sheet.
		mStickerSheetId = i_stk_sheet_id;
		sticker_sheet_header(i_stk_sheet_id);
		sticker_sheet_free_sample_link(i_stk_sheet_id);
		sticker_sheet_unlock_button(i_stk_sheet_id);
		sticker_sheet_buy_button();
		mStkImageViewArray.clear();
		if (mStickerAddLayout.getChildCount() != 0) {
			mStickerAddLayout.removeAllViews();
		}
		int stk_cnt = mStickerBox3.stickerCount(i_stk_sheet_id);
		// Thumbnails start at index 3 because stickers 0 to 2 sit in the fixed free slots.
		// Example: 10 stickers give rows starting at 3 and 7, covering 3 to 6 and 7 to 9.
		for (int i=3; i<stk_cnt; i+=4) {
			sticker_sheet_thumb_row(i_stk_sheet_id,i);
		}
		sticker_sheet_footer(i_stk_sheet_id);
	}
	public boolean sticker_sheet_unlock_button(String i_stk_sheet_id) {
		View btn_review =
				mRootView.findViewById(R.id.deco_stk_unlock_review_button);
		View btn_share =
				mRootView.findViewById(R.id.deco_stk_unlock_share_button);
		Button btn_webpage =
				(Button) mRootView.findViewById(R.id.deco_stk_unlock_webpage_button);
		TextView txt =
				(TextView) mRootView.findViewById(R.id.deco_stk_unlock_webpage_comment);
		View bnr_webpage = 
				mRootView.findViewById(R.id.deco_stk_unlock_webpage_banner);

		// All unlock widgets are hidden first so at most one unlock form shows per sheet.
		btn_review.setVisibility(View.GONE);
		btn_share.setVisibility(View.GONE);
		btn_webpage.setVisibility(View.GONE);
		txt.setVisibility(View.GONE);
		bnr_webpage.setVisibility(View.GONE);

		String btn_type = mStickerBox3.getSheet(i_stk_sheet_id).unlockButtonType();

		boolean visible = false;
		// Comes from the current sheet, which the callers set before calling here.
		String webpage_id = getUnlockWebpageId();
        if (btn_type == "review") {
			btn_review.setTag(i_stk_sheet_id);
			btn_review.setVisibility(View.VISIBLE);
			visible = true;
			FlurryAgent.logEvent("show-unlockByReviewBtn");
		} else if (btn_type == "share") {
			btn_share.setTag(i_stk_sheet_id);
			btn_share.setVisibility(View.VISIBLE);
			visible = true;
			FlurryAgent.logEvent("show-unlockByShareBtn");
		} else if (btn_type == "webpage") {
			btn_webpage.setTag(i_stk_sheet_id);
			btn_webpage.setVisibility(View.VISIBLE);
			btn_webpage.setText(mUnlockWebpage.title(webpage_id));
			txt.setVisibility(View.VISIBLE);
			txt.setText(mUnlockWebpage.message(webpage_id));
			visible = true;
			FlurryAgent.logEvent("show-unlockByWebaccessBtn");
		} else if (btn_type == "webpage_unlocked") {
			String url = mUnlockWebpage.banner_url(webpage_id);
			url = StringUtil.replaceTimestamp(url);
			Log.v(TAG, "banner_url=" + url);
			if (!url.isEmpty()) {
				WebCacheImageView v = (WebCacheImageView)bnr_webpage;
				v.setUri(url);
				v.show();
			}
		}
		
		return visible;
	}
	
	public void unlock_sticker(String i_stk_sheet_id) {
		// The delayed runnables from the unlock dialogs call this; redrawing the buttons shows the
		// sheet's new unlock state.
		mStickerBox3.getSheet(i_stk_sheet_id).unlock();
		sticker_sheet_unlock_button(i_stk_sheet_id);
	}

	public void sticker_sheet_header_for_purchase(String i_stk_sheet_id) {
		sticker_sheet_header_banner(i_stk_sheet_id);
	}
	void sticker_sheet_header_banner(String i_stk_sheet_id) {
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i_stk_sheet_id);
		String head_banner_img = sheet.headBanner();
		final String head_banner_url = sheet.headBannerURL();
		ImageView imgv = (ImageView) mRootView.findViewById(R.id.deco_stk_header_banner);
		// A non-zero monthly pay value or an empty banner hides it.
		if (ApplicationVars.mMonthlyPay != 0) {
			imgv.setVisibility(View.GONE);
		} else if (head_banner_img.isEmpty()) {
			imgv.setVisibility(View.GONE);
		} else {
			try {                                                                                           
				imgv.setVisibility(View.VISIBLE);
				// A banner value containing "http" loads mHeadBannerJP through Picasso with
				// "__TIMESTAMP__" replaced by whole hours since the epoch, so the url changes once
				// an hour. Example: 1,700,000,000,000 ms gives 1,700,000,000 s and 472222 hours.
				if (head_banner_img.contains("http")) {
					long time = System.currentTimeMillis()/1000/3600;
					String url = sheet.mHeadBannerJP.replace("__TIMESTAMP__", time+"");
					Picasso.with(getActivity()).load(url).into(imgv);
				} else {
					Bitmap bm = sheet.getHeadBannerBitmap();
					imgv.setImageBitmap(bm);
				}
				imgv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						show_website(head_banner_url);
						FlurryAgent.logEvent("stamp-banner-click");
					}
				});
			} catch(Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	public void sticker_sheet_header(String i_stk_sheet_id) {
		// Free sheets show the header banner only when ads are enabled.
		if (ApplicationConfig.ad_enabled) {
			sticker_sheet_header_banner(i_stk_sheet_id);
		}
	}
	
	private void sticker_sheet_free_sample_link(String i_stk_sheet_id) {
		// Only with ads enabled and a non-empty sample url does the large free sample open that
		// url on click; the url travels in the view tag.
		if (ApplicationConfig.ad_enabled) {
			StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i_stk_sheet_id);
			String sample_url = sheet.getSampleURL();
			if (!sample_url.isEmpty()) {
				ImageView imgv = (ImageView) mRootView.findViewById(R.id.deco_stk_tab_free_sample);
				imgv.setTag(sample_url);
				imgv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v(TAG, "onClick:tag=" + v.getTag().toString());
						show_website(v.getTag().toString());
					}
				});
			}
		}
	}

	public void sticker_sheet_footer_for_purchase(String i_stk_sheet_id) {
		// Paid sheets always hide the ad container and use the sheet's own footer banner instead.
		mRootView.findViewById(R.id.sticker_footer2).setVisibility(View.GONE);
		sticker_sheet_footer_banner(i_stk_sheet_id);
	}
	void sticker_sheet_footer_banner(String i_stk_sheet_id) {
		ImageView imgv = (ImageView) mRootView.findViewById(R.id.deco_sticker_footer_banner);
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i_stk_sheet_id);
		String foot_banner_img = sheet.footBanner();
		final String foot_banner_url = sheet.footBannerURL();

		// The view tag carries the click url, and a click with an empty url does nothing.
		if(ApplicationVars.mMonthlyPay != 0) {
			imgv.setVisibility(View.GONE);
		} else if(foot_banner_img.equals("")) {
			imgv.setVisibility(View.GONE);
		} else {
			imgv.setVisibility(View.VISIBLE);
			try {                                                                                           
				Bitmap bm = sheet.getFootBannerBitmap();
				imgv.setImageBitmap(bm);
				imgv.setTag(foot_banner_url);
				Log.v(TAG, "foot_banner_url=" + foot_banner_url );
				imgv.setVisibility(View.VISIBLE);
				imgv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v(TAG, "onClick:tag=" + v.getTag().toString());
						if (!v.getTag().toString().isEmpty()) {
							show_website(v.getTag().toString());
						}
					}
				});
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	public void sticker_sheet_footer(String i_stk_sheet_id) {
		if (ApplicationConfig.ad_enabled) {
			StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i_stk_sheet_id);
			String foot_banner_img = sheet.footBanner();
			sheet.footBannerURL();
			ImageView imgv = (ImageView) mRootView.findViewById(R.id.deco_sticker_footer_banner);
			View ad = mRootView.findViewById(R.id.sticker_footer2);
			int ad_cmd = -1;
			int bn_cmd = -1;
			/* st: ad visible / banner none=1, enabled=2; ad hidden / banner none=3, same=4, other=5 */
			int st;
			// Ad shown: no banner keeps things as they are (1), a banner hides the ad and shows
			// the banner (2). Ad hidden: no banner starts the ad again and hides the banner (3), a
			// tag equal to the banner value keeps things as they are (4), anything else shows the
			// banner (5).
			if (ad.getVisibility() == View.VISIBLE) {
				if(foot_banner_img.equals("")) {
					st = 1;
				} else {
					st = 2;
					ad_cmd = 0;
					bn_cmd = 1;
				}
			} else {
				if(foot_banner_img.equals("")) {
					st = 3;
					ad_cmd = 1;
					bn_cmd = 0;
				} else if (imgv.getTag() != null && imgv.getTag().equals(foot_banner_img)) {
					st = 4;
				} else {
					st = 5;
					bn_cmd = 1;
				}
			}
			Log.v(TAG, String.format("st=%d, ad_cmd=%s, bn_cmd=%s", st, ad_cmd, bn_cmd));
			
			switch (ad_cmd) {
				case 0:
					ad.setVisibility(View.GONE);
					break;
				case 1:
					sticker_sheet_footer_adstir();
					ad.setVisibility(View.VISIBLE);
					break;
			}
			switch (bn_cmd) {
				case 0:
					imgv.setVisibility(View.GONE);
					break;
				case 1:
					sticker_sheet_footer_banner(i_stk_sheet_id);
					break;
			}
		}
	}

	public void setWaitScreen(boolean i_set) {
		// While set, the GlassView covers the screen and is locked; the billing helper turns it on
		// and off.
		GlassView gv = (GlassView)mRootView.findViewById(R.id.main_wait_screen);
		if (i_set) {
			gv.setVisibility(View.VISIBLE);
			gv.setLocked(true);
		} else {
			gv.setVisibility(View.GONE);
			gv.setLocked(false);
		}
	}
	
	private void show_website(String i_url) {
		// Null or empty urls are ignored, and exceptions such as ActivityNotFoundException when no
		// app handles the url are swallowed.
		if (i_url == null || i_url.isEmpty()) {
			return;
		}
		try {
			Log.v(TAG, "show_website:" + i_url);
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(i_url));
			startActivity(i);
		} catch (Exception e) {
		}
	}
	
	private void sticker_sheet_thumb_row(String i_stk_sheet_id, int i_ofs) {
		LinearLayout addlayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.listitem_sticker, null);
		int stk_cnt = mStickerBox3.stickerCount(i_stk_sheet_id);
		// Up to four stickers from i_ofs, stopping at the sheet's sticker count. A null sticker is
		// skipped without taking a slot.
		for (int i = 0; i < 4 && i_ofs + i < stk_cnt; i++) {
			StickerBox3.StickerEntity stk = mStickerBox3.getSticker(i_stk_sheet_id, i_ofs + i);
			if (stk == null) {
				continue;
			}
			
			int stickerNum = mStkImageViewArray.size();
			// The entry is added before the try block, so after an exception it stays with a null
			// pStickerImage, which the click lookups skip.
			mStkImageViewArray.add(stickerNum,new selectStickerEntity());
			mStkImageView = (ImageView)getActivity().getLayoutInflater().inflate(R.layout.listitem_template, null);
			mStkImageView.setOnTouchListener(mStickerImage_OnTouchListener);
			mStkImageView.setOnClickListener(this);

			try {                                                                                           
				Bitmap bm = stk.getThumbBitmap();

				mStkImageView.setLayoutParams(BitmapUtil.setLayoutParamsForLinear(150, 150, 5, 5, 5, 5));
				if (bm != null) {
					mStkImageView.setImageBitmap(bm);
				} else {
					mStkImageView.setImageBitmap(
							BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_not_found));
					mBmpNotFoundCount++;
				}
				if(!stk.mBg.equals("")){
					mStkImageView.setBackgroundColor(parseColor(stk.mBg));
				}
				addlayout.addView(mStkImageView);
		
				mStkImageViewArray.get(stickerNum).pStickerImage = mStkImageView;
				mStkImageViewArray.get(stickerNum).pKeyString = stk.mId;
			}catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		
		mStickerAddLayout.addView(addlayout, mStickerAddLayout.getChildCount());
	}
	
	private void sticker_sheet_for_purchase(String i_stk_sheet_id) {
		mStickerSheetId = i_stk_sheet_id;
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i_stk_sheet_id);
		boolean bannerEnabled;
		// The free-style header and footer are used only for a non-paid sheet while the monthly
		// pay value is 0; otherwise the paid header and footer are used.
		if (sheet.mPurchase || ApplicationVars.mMonthlyPay != 0) {
			bannerEnabled = false;
		} else {
			bannerEnabled = true;
		}
		if (bannerEnabled) {
			sticker_sheet_header(i_stk_sheet_id); //※無料シートのヘッダ表示
		} else {
			sticker_sheet_header_for_purchase(i_stk_sheet_id);//有料シート
		}
		sticker_sheet_unlock_button(i_stk_sheet_id);
		sticker_sheet_buy_button();
		mStkImageViewArray.clear();
		if (mStickerAddLayout.getChildCount() != 0) {
			mStickerAddLayout.removeAllViews();
		}

		// A monthly pay value of 2 shows a toast whose string is looked up by name at run time.
		switch(ApplicationVars.mMonthlyPay) {
			case 2:
				// monthly license check error
				int res_id = getResources().getIdentifier(
						"alml_error_dialog_message", "string",
						getActivity().getPackageName());
				Toast.makeText(getActivity(), res_id ,Toast.LENGTH_LONG).show();
				break;
		}
		int stk_cnt = mStickerBox3.stickerCount(i_stk_sheet_id);
		// Purchase layouts have no fixed slots, so rows start at sticker 0.
		for (int i=0; i<stk_cnt; i+=4) {
			sticker_sheet_thumb_row(i_stk_sheet_id,i);
		}
		if (bannerEnabled) {
			sticker_sheet_footer(i_stk_sheet_id); //※無料シートのフッタ表示
		} else {
			sticker_sheet_footer_for_purchase(i_stk_sheet_id);//有料シートのフッタ表示
		}
	}
	
	public void sticker_sheet_buy_button_init() {
		mHeaderWidgetBuy = new WidgetBuy(R.id.deco_stk_header_widget_buy);
	}
	
	public void sticker_sheet_buy_button() {
		/* st: 1=masked, 2=purchased, 3=show */
		int st;
		
		String price = "";
		// The price comes from SkuDetails only when a billing helper exists and knows the SKU,
		// else it stays empty. The button is hidden when the sheet says no buy button or the SKU
		// is already purchased, and shown otherwise.
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(mStickerSheetId);
		String sku_id = sheet.mSkuId;
		if (mBillingHelper != null) {
			SkuDetails sku = mBillingHelper.getSkuDetails(sku_id);
			if (sku != null) {
				price = sku.getPrice();
			}
		}
		boolean vis;

		if (!sheet.buyButtonVisible()) {
			st = 1;
			vis = false;
		} else if (mBillingHelper != null && mBillingHelper.hasPurchase(sku_id)) {
			st = 2;
			vis = false;
		} else {
			st = 3;
			vis = true;
		}
		Log.v(TAG, "sticker_sheet_buy_button:st=" + st);

		if (vis) {
			mHeaderWidgetBuy.show(price);
		} else {
			mHeaderWidgetBuy.hide();
		}
	}
	
	public void sticker_sheet_buy_item() {
		// Buys or restores the SKU of the current sheet through mBillingHelper.
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(mStickerSheetId);
		String sku_id = sheet.mSkuId;
		mBillingHelper.buyItem(sku_id);
	}
	public void sticker_sheet_restore_item() {
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(mStickerSheetId);
		String sku_id = sheet.mSkuId;
		mBillingHelper.restoreItem(sku_id);
	}
	
	private XapkButton mStickerIndexXapkButton;
	private XapkButton mStickerSheetXapkButton;

	private void sticker_hide() {
		// Hides every sticker view, clears the free slot backgrounds set from mBg and clears the
		// tab highlight; each caller then shows just its own view.
		mStkIndexScrollView.setVisibility(View.GONE);
		mStkOtherTabsScrollView.setVisibility(View.GONE);
		mStkTabFreeLayout.setVisibility(View.GONE);
		mStkTabPurchaseLayout.setVisibility(View.GONE);
		mStkTabFree01.setBackgroundColor(Color.TRANSPARENT);
		mStkTabFree02.setBackgroundColor(Color.TRANSPARENT);
		mStkTabFree03.setBackgroundColor(Color.TRANSPARENT);
		mStkTabSignature.setVisibility(View.GONE);
		mStickerTabMenu.clearCurrent();
	}

	public void afterFilteringDoSuccess(Drawable apiResult) {
		// Hands the filtered drawable to the canvas's changeImage and redraws.
		mMainEditView.changeImage(getActivity(), apiResult);
		mMainEditView.invalidate();
	}

	
	/* center button init */
	public void center_button_init() {
	}

	/* center effect button init */	
	@SuppressLint("ClickableViewAccessibility")
	public void center_effect_button_init() {
		mDecoCenterEffect = (DecoCenterButtonImageView) mRootView.findViewById(R.id.deco_center_effect);
		mDecoCenterEffect.init(R.drawable.deco_center_effect, R.drawable.deco_center_effect_on);
		mDecoCenterEffect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				center_effect_button_onClick(v);
			}
		});
	}
	public void center_effect_button_onClick(View v) {
		MyFlurryAgent.logEventWithParameters("btn-tools", "button", "btn-filter");
		Log.v(TAG,"Clicked CenterUI EffectButton.");

		// "nofilter" warns that filters cannot be used on this item, and "notouch" ignores the
		// press. Otherwise the strip toggles between VISIBLE and INVISIBLE; a GONE strip, as left
		// by the photo panel, stays GONE.
		Object tag = mDecoCenterEffect.getTag();
		if (tag != null && tag.toString().equals("nofilter")) {
			Toast.makeText(getActivity(), R.string.deco_sticker_cant_use_filter_effect, Toast.LENGTH_SHORT).show();
			return;
		}
		if (tag != null && tag.toString().equals("notouch")) {
			return;
		}
		if (mDecoFilterScrollView.getVisibility() == View.VISIBLE) {
			mDecoFilterScrollView.setVisibility(View.INVISIBLE);
      		mDecoFilterUnderArrow.setVisibility(View.INVISIBLE);
		}
		else if (mDecoFilterScrollView.getVisibility() == View.INVISIBLE) {
			mDecoFilterScrollView.setVisibility(View.VISIBLE);
      		mDecoFilterUnderArrow.setVisibility(View.VISIBLE);
		}
	}

	/* center flip button init */
	public void center_flip_button_init() {
		mDecoCenterFlip = (DecoCenterButtonImageView) mRootView.findViewById(R.id.deco_center_flip);
		mDecoCenterFlip.init(R.drawable.deco_center_flip, R.drawable.deco_center_flip_on);
		mDecoCenterFlip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				center_flip_button_onClick(v);
			}
		});
	}
	public void center_flip_button_onClick(View v) {
		MyFlurryAgent.logEventWithParameters("btn-tools", "button", "btn-flipItem");
		Log.v(TAG, "Clicked CenterUI FlipButton.");
		
		// Flip, lock, up, down and delete all ignore presses while their tag is "notouch", set by
		// ChangeSelectFlgTrue.
		Object tag = mDecoCenterFlip.getTag();
		if (tag != null && tag.toString().equals("notouch")) {
			return;
		}
		mMainEditView.setFlip();
		mMainEditView.invalidate();
	}

	/* center lock button init */										 
	public void center_lock_button_init() {
		mDecoCenterLock = (DecoCenterButtonImageView) mRootView.findViewById(R.id.deco_center_lock);
		mDecoCenterLock.init(R.drawable.deco_center_lock, R.drawable.deco_center_lock_on);
		mDecoCenterLock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				center_lock_button_onClick(v);
			}
		});
	}
	public void center_lock_button_onClick(View v) {
		MyFlurryAgent.logEventWithParameters("btn-tools", "button", "btn-lockItem");
		Log.v(TAG, "Clicked CenterUI LockButton.");
		
		Object tag = mDecoCenterLock.getTag();
		if (tag != null && tag.toString().equals("notouch")) {
			return;
		}
		mMainEditView.lockObject();
	}
	public void center_lock_button_on() {
		// Swap the lock button's images; on shows the unlock images and off the lock images.
		mDecoCenterLock.init(R.drawable.deco_center_unlock, R.drawable.deco_center_unlock_on);
	}
	public void center_lock_button_off() {
		mDecoCenterLock.init(R.drawable.deco_center_lock, R.drawable.deco_center_lock_on);
	}

	/* center up button init */
	public void center_up_button_init() {
		mDecoCenterUp = (DecoCenterButtonImageView) mRootView.findViewById(R.id.deco_center_up);
		mDecoCenterUp.init(R.drawable.deco_center_up, R.drawable.deco_center_up_on);
		mDecoCenterUp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				center_up_button_onClick(v);
			}
		});
	}
	public void center_up_button_onClick(View v) {
		MyFlurryAgent.logEventWithParameters("btn-tools", "button", "btn-upItem");
		Log.v(TAG, "Clicked CenterUI UpButton.");
		
		Object tag = mDecoCenterUp.getTag();
		if (tag != null && tag.toString().equals("notouch")) {
			return;
		}
		mMainEditView.goUpSticker();
	}

	/* center down button init */
	public void center_down_button_init() {
		mDecoCenterDown = (DecoCenterButtonImageView) mRootView.findViewById(R.id.deco_center_down);
		mDecoCenterDown.init(R.drawable.deco_center_down, R.drawable.deco_center_down_on);
		mDecoCenterDown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				center_down_button_onClick(v);
			}
		});
	}
	public void center_down_button_onClick(View v) {
		MyFlurryAgent.logEventWithParameters("btn-tools", "button", "btn-downItem");
		Log.v(TAG,"Clicked CenterUI DownButton.");
		
		Object tag = mDecoCenterDown.getTag();
		if (tag != null && tag.toString().equals("notouch")) {
			return;
		}
		mMainEditView.goDownSticker();
	}

	/* center delete button init */
	public void center_delete_button_init() {
		mDecoCenterDelete = (DecoCenterButtonImageView) mRootView.findViewById(R.id.deco_center_delete);
		mDecoCenterDelete.init(R.drawable.deco_center_delete, R.drawable.deco_center_delete_on);
		mDecoCenterDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				center_delete_button_onClick(v);
			}
		});
	}
	public void center_delete_button_onClick(View v) {
		MyFlurryAgent.logEventWithParameters("btn-tools", "button", "btn-removeItem");
		Log.v(TAG,"Clicked CenterUI DeleteButton.");
		
		Object tag = mDecoCenterDelete.getTag();
		if (tag != null && tag.toString().equals("notouch")) {
			return;
		}
		// Not cancellable; only OK deletes the selected object.
		AlertDialog.Builder deletebuilder = new AlertDialog.Builder(getActivity());
		deletebuilder.setIcon(android.R.drawable.ic_dialog_alert);
		deletebuilder.setTitle(R.string.deco_dialog_delete_title);
		deletebuilder.setMessage(R.string.deco_dialgo_delete_message);
		deletebuilder.setCancelable(false);
		deletebuilder.setPositiveButton(
			android.R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mMainEditView.deleteSelectedObject();
				}
			});
    	deletebuilder.setNegativeButton(
    			android.R.string.cancel,
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			});
    	AlertDialog deletedialog = deletebuilder.create();
    	deletedialog.show();
	}

	public void template_sheet_footer_adstir() {
	}
	public void template_sheet_scrollview_up() {
		ScrollView sv = (ScrollView) mRootView.findViewById(R.id.deco_temp_scrollview);
		sv.scrollTo(0, 0);
	}
	
	public void bg_sheet() {
		// With no tab chosen yet, the color tab is shown.
		if (mBgSheetId.isEmpty()) {
			bg_sheet("color");
		} else {
			bg_sheet(mBgSheetId);
		}
	}
	public void bg_sheet(final String i_bg_sheet_id) {
		// The same tab returns early, so an open grid is not rebuilt.
		if (mBgSheetId.equals(i_bg_sheet_id)) {
			return;
		}
		MyFlurryAgent.logEventWithParameters("show-background-sheet", "tabID", i_bg_sheet_id);

		bg_sheet_scrollview_up();
		
		final String bgTypeName;
		// Color swatches use 5 columns, every other tab 3, and the tab name goes into the logged
		// event.
		if (i_bg_sheet_id.equals("color")) {
			mBgColorGridView.setNumColumns(5);
			bgTypeName = "color";
		} else {
			mBgColorGridView.setNumColumns(3);
			bgTypeName = "image";
		}
		bg_tab_current(i_bg_sheet_id);

		final BackgroundBox bgbox = BackgroundBox.getInstance(getActivity());
		mBgBitmapList = bgbox.createBitmapList(i_bg_sheet_id);

		mBitmapAdapter = new BitmapAdapter(getActivity().getApplicationContext(),R.layout.listitem_template, mBgBitmapList);
		mBgColorGridView.setAdapter(mBitmapAdapter);

		// The grid position maps back to a background id through BackgroundBox; picking one
		// applies it, closes the panel and clears the arrow.
		mBgColorGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String bg_id = bgbox.getBackground(i_bg_sheet_id, position);
				MyFlurryAgent.logEventWithParameters2("select-background-item", 
						"bgType", bgTypeName,
						"bgID", bg_id);
				maineditor_set_background(bg_id);
				mBgLayout.setVisibility(View.GONE);
				footer_arrow_clear();
			}
		});
	}
	public void bg_tab_init() {
		// Tab texts are keyed by tab id; their clicks reach onClick, which maps view ids back to
		// tab ids.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("color", R.id.deco_bg_tab_color_text);
		map.put("pattern", R.id.deco_bg_tab_pattern_text);
		map.put("others", R.id.deco_bg_tab_others_text);
		
		for (String bg_sheet_id : map.keySet()) {
			int res_id = map.get(bg_sheet_id);
			TextView v = (TextView) mRootView.findViewById(res_id);
			v.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Noteworthy-Bold.otf"));
			v.setOnClickListener(this);
			mBgTabs.put(bg_sheet_id, v);
		}
	}
	public void bg_tab_current(String i_bg_sheet_id) {
		mBgSheetId = i_bg_sheet_id;
		// Heights come from two reference views in the layout; the current tab is white and uses
		// the current height, the others a muted color and the normal height.
		int h_current = mRootView.findViewById(R.id.deco_bg_tab_current).getLayoutParams().height;
		int h_normal = mRootView.findViewById(R.id.deco_bg_tab_normal).getLayoutParams().height;
		for (String bg_sheet_id : mBgTabs.keySet()) {
			final String bgcolor;
			final int height;
			if (bg_sheet_id.equals(i_bg_sheet_id)) {
				bgcolor = "#FFFFFF";
				height = h_current;
			} else {
				bgcolor = "#9F808c";
				height = h_normal;
			}
			mBgTabs.get(bg_sheet_id).setBackgroundColor(Color.parseColor(bgcolor));
			ViewGroup.LayoutParams params = mBgTabs.get(bg_sheet_id).getLayoutParams();
			params.height = height;
			mBgTabs.get(bg_sheet_id).setLayoutParams(params);
		}
	}
	
	public void bg_sheet_footer_adstir() {
		if (ApplicationConfig.ad_enabled) {
			View layout = mRootView.findViewById(R.id.bg_footer);
			WebView webView = (WebView) mRootView.findViewById(R.id.bg_footer_webview);
			AdView adView = (AdView) mRootView.findViewById(R.id.bg_footer_adView);
			// Each footer ad is set up from its container, web view and ad view under a shared
			// placement name.
			AdUtil.init(getActivity(), layout, webView, adView, "bg_footer");
		}
	}
	public void bg_sheet_scrollview_up() {
		ScrollView sv = (ScrollView) mRootView.findViewById(R.id.deco_bg_scrollview);
		sv.scrollTo(0, 0);
	}

	private void sticker_sheet_thumb_onClick(View i_v) {
		// Finds the entry whose ImageView equals the clicked view; no match leaves idx at -1 and
		// nothing happens.
		int idx = -1;
		for (int i=0; i<mStkImageViewArray.size(); i++) {
			if (mStkImageViewArray.get(i).pStickerImage != null) {
				Log.v(TAG,"pStickerImage is not null");
				if (mStkImageViewArray.get(i).pStickerImage.equals(i_v)) {
					idx = i;
					break;
				}
			}
		}
		if (idx != -1) {
			sticker_sheet_thumb_onClick(i_v, mStkImageViewArray.get(idx).pKeyString);
		}
	}
	public boolean sticker_sheet_thumb_is_clicked(View i_v) {
		boolean f = false;
		for (int i=0; i<mStkImageViewArray.size(); i++) {
			if (mStkImageViewArray.get(i).pStickerImage != null) {
				if (mStkImageViewArray.get(i).pStickerImage.equals(i_v)) {
					f = true;
					break;
				}
			}
		}
		return f;
	}
	private void sticker_sheet_thumb_onClick(View i_v, String i_stk_id) {
		// A locked sheet shows a paid-item toast for PURCHASE or the webpage unlock dialog for
		// WEBPAGE, and does nothing for other lock types. Only then is the item limit checked, and
		// the sticker is appended at the end of mAddStickerList before the panel closes.
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(mStickerSheetId);
		if (!sheet.itemClickable()) {
			StickerBox3.LockType lockType = sheet.getLockType();
			if (lockType == StickerBox3.LockType.PURCHASE) {
				Toast.makeText(getActivity(), R.string.this_is_paid_item, Toast.LENGTH_SHORT).show();
			} else if (lockType == StickerBox3.LockType.WEBPAGE) {
				String sticker_id = sheet.getId();
				dialog_unlock_webpage(sticker_id);
			}
			return;
		}
		MyFlurryAgent.logEventWithParameters("select-stamp-item", "stampID", i_stk_id);

		if (is_greater_equal_sticker_limit()) {
    		dialog_sticker_limit();
			return;
		}

    	Log.v(TAG,"mStkImageViewArray.get(i).pKeyString = " + i_stk_id);
		addStickerView(mAddStickerList.size(),i_stk_id);
		mStickerLayout.setVisibility(View.GONE);
		footer_arrow_clear();
	}
	
	/* sticker index init */
	public void sticker_index_init() {
		View rootView = mRootView;
		// The index xapk button starts hidden; sticker_index_2 decides its visibility after
		// loading previews.
		mStickerAddLayout = (LinearLayout) rootView.findViewById(R.id.deco_stk_add_layout);
		mStkIndexScrollView = (ScrollView) rootView.findViewById(R.id.deco_sticker_index_view);
		mStickerIndexXapkButton = new XapkButton(R.id.deco_stk_index_xapk);
		mStickerIndexXapkButton.setVisible(false);
		sticker_index_0();
	}
	
	public void sticker_index_0() {
		// Every index image opens its sheet, with the sheet id in the view tag.
		OnClickListener on_click_listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String stk_sheet_id = String.valueOf(v.getTag());
				MyFlurryAgent.logEventWithParameters("btn-stampindex-item", "tabID", stk_sheet_id);
				sticker_sheet(stk_sheet_id);
			}
		};
		
		LinearLayout indexLayout = (LinearLayout) mRootView.findViewById(R.id.deco_sticker_index);
		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		for (int i=0; i<mStickerBox3.sheetCount(); i++) {
			StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i);
			// A wide-sample sheet gets its own full-width row. Other sheets fill a two-slot row,
			// and the next sheet shares it only if it is also not wide, with i++ consuming it.
			// Example: free, free, wide, free gives rows (0,1), (2) and (3), the last with its
			// second slot left in its layout state.
			if (sheet.isWideSample()) {
				LinearLayout item = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.listitem_deco_sticker_index_purchase, null);
				indexLayout.addView(item, params);
				PressableImageView imgv = (PressableImageView) item.findViewById(R.id.deco_stk_index_img);
				imgv.setTag(sheet.mId);
				sticker_index_sample_set_full_width(imgv);
				imgv.setOnClickListener(on_click_listener);
				mStkIndexSamples.put(sheet.mId, imgv);
				
				// The new badge takes precedence; popular shows only on sheets that are not new.
				if (sheet.mIsNew) {
					item.findViewById(R.id.deco_stk_index_new).setVisibility(View.VISIBLE);
				} else if (sheet.mIsPopular) {
					item.findViewById(R.id.deco_stk_index_popular).setVisibility(View.VISIBLE);
				}
			} else {
				LinearLayout item = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.listitem_deco_sticker_index_free, null);
				indexLayout.addView(item, params);
				PressableImageView imgv1 = (PressableImageView) item.findViewById(R.id.deco_stk_index_img1);
				imgv1.setTag(sheet.mId);
				imgv1.setOnClickListener(on_click_listener);
				sticker_index_sample_set_half_width(imgv1);
				mStkIndexSamples.put(sheet.mId, imgv1);
				
				if (sheet.mIsNew) {
					item.findViewById(R.id.deco_stk_index_new1).setVisibility(View.VISIBLE);
				} else if (sheet.mIsPopular) {
					item.findViewById(R.id.deco_stk_index_popular1).setVisibility(View.VISIBLE);
				}
				if (i+1 < mStickerBox3.sheetCount()) {
					sheet = mStickerBox3.getSheet(i+1);
					if (!sheet.isWideSample()) {
						i++;
						PressableImageView imgv2 = (PressableImageView) item.findViewById(R.id.deco_stk_index_img2);
						imgv2.setTag(sheet.mId);
						imgv2.setOnClickListener(on_click_listener);
						imgv2.setVisibility(View.VISIBLE);
						sticker_index_sample_set_half_width(imgv2);
						mStkIndexSamples.put(sheet.mId, imgv2);
						
						if (sheet.mIsNew) {
							item.findViewById(R.id.deco_stk_index_new2).setVisibility(View.VISIBLE);
						} else if (sheet.mIsPopular) {
							item.findViewById(R.id.deco_stk_index_popular2).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	public void sticker_index_0_v0() {
		for (int i=0; i<mStickerBox3.sheetCount(); i++) {
			StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i);
			// Builds a view id name from the sheet dir with "/" removed and "-" replaced by "_",
			// and looks it up at run time; paid sheets get full width, others half width.
			String id2 = sheet.mDir.replace("/","").replace("-", "_");
			String name = String.format("deco_stk_index_%s", id2);
			int res_id = getResources().getIdentifier(
					name, "id", getActivity().getPackageName());
			PressableImageView imgview = (PressableImageView)mRootView.findViewById(res_id);
			if (sheet.mPurchase) {
				sticker_index_sample_set_full_width(imgview);
			} else {
				sticker_index_sample_set_half_width(imgview);
			}
			mStkIndexSamples.put(sheet.mId, imgview);
		}
	}
	
	public void sticker_index() {
		/* ここで基本12、それ以上の画像は後から読み込みで無駄な待ち時間を縮める */
		sticker_index_1();
		// The first 12 previews load now and the rest are posted to the main thread queue, so the
		// index can show before all previews are decoded.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				sticker_index_2();
			}
		});
	}
	public void sticker_index_1() {
		// Resets the missing count that sticker_index_2 reads after loading the rest, so the xapk
		// button covers all previews.
		mBmpNotFoundCount = 0;
		int cnt = mStickerBox3.sheetCount();
		for (int i=0; i<12 && i<cnt; i++) {
			sticker_index_setBitmap(i);
		}
	}
	public void sticker_index_2() {
		int cnt = mStickerBox3.sheetCount();
		for (int i=12; i<cnt; i++) {
			sticker_index_setBitmap(i);
		}
		boolean xapk_btn;
		if (!ApplicationConfig.xapk_main_enabled) {
			xapk_btn = false;
		} else if (mBmpNotFoundCount > 0) {
			xapk_btn = true;
		} else {
			xapk_btn = false;
		}
		mStickerIndexXapkButton.setVisible(xapk_btn);
	}
	public void sticker_index_setBitmap(int i_index) {
		StickerBox3.SheetEntity sheet = mStickerBox3.getSheet(i_index);
		PressableImageView v = mStkIndexSamples.get(sheet.mId);
		// Plain samples are requested at 360 by 360 and wide ones at 720 by 360. A missing bitmap
		// shows the not-found icon and makes the preview unclickable.
		Bitmap bm  = sheet.getSampleBitmap(360, 360);
		if (!sheet.mWideSample.isEmpty()) {
			bm = sheet.getWideSampleBitmap(720, 360);
		}
		if (bm != null) {
			v.setImageBitmap(bm);
			v.setClickable(true);
		} else {
			v.setImageBitmap(
					BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_not_found));
			v.setClickable(false);
			mBmpNotFoundCount++;
		}
	}
	public void sticker_index_show() {
		// Clearing the id first makes the next sticker_sheet call with any sheet id build that
		// sheet.
		mStickerSheetId = "";
		sticker_index_scrollview_up();
		sticker_index();
		sticker_hide();
		mStkIndexScrollView.setVisibility(View.VISIBLE);
		mStickerTabMenu.setCurrent("index");
	}
	public void sticker_index_footer_adstir() {
		if (ApplicationConfig.ad_enabled) {
			View layout = mRootView.findViewById(R.id.sticker_footer1);
			WebView webView = (WebView) mRootView.findViewById(R.id.sticker_footer1_webview);
			AdView adView = (AdView) mRootView.findViewById(R.id.sticker_footer1_adView);
			AdUtil.init(getActivity(), layout, webView, adView, "sticker_footer");
		}
	}
	public void sticker_sheet_footer_adstir() {
		if (ApplicationConfig.ad_enabled) {
			View layout = mRootView.findViewById(R.id.sticker_footer2);
			WebView webView = (WebView) mRootView.findViewById(R.id.sticker_footer2_webview);
			AdView adView = (AdView) mRootView.findViewById(R.id.sticker_footer2_adView);
			AdUtil.init(getActivity(), layout, webView, adView, "sticker_footer");
		}
	}
	public void sticker_index_scrollview_up() {
		ScrollView sv = (ScrollView) mRootView.findViewById(R.id.deco_sticker_index_view);
		sv.scrollTo(0, 0);
	}
	public void sticker_sheet_scrollview_up() {
		ScrollView sv = (ScrollView) mRootView.findViewById(R.id.deco_sticker_otertab_view);
		sv.scrollTo(0, 0);
	}
	
	public void adjust_scrollview_height(int i_scroll_id, int i_spacer_id) {
		ScrollView sv = (ScrollView) mRootView.findViewById(i_scroll_id);
		View spacer = mRootView.findViewById(i_spacer_id);

		int h = sv.getBottom();
		int y = spacer.getTop();
		// Resizes only when the bottom and the spacer top differ. Setting params triggers another
		// layout pass and this listener again, and the equality check ends that loop. height y
		// meets the spacer only if the scroll view starts at y 0 of the same parent.
		if (h != y) {
			ViewGroup.LayoutParams params = sv.getLayoutParams();
			params.height = y;
			sv.setLayoutParams(params);
		}
	}

	public void sticker_index_sample_set_half_width(View i_view) {
		// A square half the device width wide, so two previews fill a row.
		i_view.getLayoutParams().width  = mDeviceWidth/2;
		i_view.getLayoutParams().height = mDeviceWidth/2;
	}
	public void sticker_index_sample_set_full_width(View i_view) {
		// Full device width and half its height, a 2:1 box for wide samples.
		i_view.getLayoutParams().width  = mDeviceWidth;
		i_view.getLayoutParams().height = mDeviceWidth/2;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the canvas and lists exist; an empty deco string keeps the
		// base photo.
		String deco_str = ((DecoActivity) getActivity()).getDecoString();
		if (!deco_str.isEmpty()) {
			deco_import(deco_str);
		}
	}
	public void deco_import(String i_deco) {
		JsonFileHelper jsonFileHelper = new JsonFileHelper(getActivity());
		JsonCodeEntity jsonCodeEntity = jsonFileHelper.getParseNewTemplateResult(i_deco);
		String templateBackGround = jsonCodeEntity.backgroundId;
		// Both lists are cleared, which drops the base photo entry made in onCreateView, before
		// each template item is added back in order.
		mAddStickerList.clear();
		mMainEditView.mImages.clear();
		for (int i=0; i<jsonCodeEntity.stickerInfoArrayList.size(); i++) {
			/* テンプレートにステッカーが含まれる場合は追加 */
			addTemplateView(jsonCodeEntity.stickerInfoArrayList.get(i), jsonCodeEntity.backgroundId);
		}
		maineditor_set_background(templateBackGround);
		// The top item is selected after loading; warnings follow for items this app lacks and for
		// items that cannot be edited.
		mMainEditView.setSelectFlg_at_Top();
		mMainEditView.initHandleDrawable(this.getActivity());
		mMainEditView.setInvalidateStrokeAllow();
		mMainEditView.invalidate();
		mTempLayout.setVisibility(View.GONE);
		filter_menu_redraw();
		footer_arrow_clear();
		if (item_count_of_not_have(jsonCodeEntity) > 0) {
			alert(R.string.deco_import_item_not_exists_title, R.string.deco_import_item_not_exists_message);
		}
		if (not_purchased_item_count() > 0) {
			alert(R.string.deco_import_not_purchased_item_title, R.string.deco_import_not_purchased_item_message);
		}
	}

	private int not_purchased_item_count() {
		int cnt = 0;
		// Under monthly pay nothing counts; otherwise every canvas image with mEditable false
		// counts.
		if (ApplicationConfig.isMonthlyPay) {
			/* 月額課金の場合は全て利用可 */
			cnt = 0;
		} else {
			for (int i=0; i<mMainEditView.mImages.size(); i++) {
				if (!mMainEditView.mImages.get(i).mEditable) {
					cnt++;
				}
			}
		}
		return cnt;
	}
    private void alert(int i_title_id, int i_message_id) {
    	AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
    	bld.setIcon(android.R.drawable.ic_dialog_alert);
    	bld.setTitle(i_title_id);
    	bld.setMessage(i_message_id);
    	// A null listener on the neutral button just dismisses the dialog.
    	bld.setNeutralButton(android.R.string.ok, null);
    	bld.create().show();
    }

    private void alert(String i_title , String i_message) {
    	AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
    	bld.setIcon(android.R.drawable.ic_dialog_alert);
    	bld.setTitle(i_title);
    	bld.setMessage(i_message);
    	bld.setNeutralButton(android.R.string.ok, null);
    	bld.create().show();
    }
	private void dialog_sticker_limit() {
		FlurryAgent.logEvent("overItemMax");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.sticker_limit_title);
		builder.setMessage(R.string.sticker_limit_message);
		// Not cancellable; shown when adding a sticker or photo would go past STICKER_LIMIT.
		builder.setCancelable(false);
		builder.setPositiveButton(
				android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onActivityResult(int i_requestCode, int i_resultCode, Intent i_data) {
		switch(i_requestCode){
			case REQUEST_PICTURE_UTIL:
				// The path is taken from the uri's path part. An exception, for example from a
				// missing data intent, is printed and nothing is added. The list entry is appended
				// before the canvas loads the photo. Every request code also goes to super.
				if(i_resultCode == Activity.RESULT_OK){
					try {
						Uri pic_uri = i_data.getData();
						String path = pic_uri.getPath();
						BitmapFactory.Options opts= new BitmapFactory.Options();
						opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap bm = BitmapFactory.decodeFile(path, opts);

						mAddStickerList.add(mAddStickerList.size(), new AddStickerEntity());
						mMainEditView.initAddPhoto(getActivity(), bm, path);
						mMainEditView.loadAddPhotoImage(getActivity(), bm);
						mMainEditView.invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
		super.onActivityResult(i_requestCode, i_resultCode, i_data);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// The xapk is mounted on each resume as well as in onCreateView.
		mXapk.mount();
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
	}

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Walks mAddStickerList for the entry whose picture or arrow view is v. Unlocked items
        // drag; locked items only toggle selection on release. Always returns true, so the touch
        // is consumed.
        final int x = ((int) event.getRawX());
        final int y = ((int) event.getRawY());
        int touchIndex;

        for(int i = 0;i < mAddStickerList.size();i++){
            if ((mAddStickerList.get(i).pPicImageView.equals(v)) && !mAddStickerList.get(i).pLockFlg) {
                touchIndex = i;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.v(TAG, "i=" + String.valueOf(touchIndex) + " is Action_Down");
                        mMoveState = NOT_MOVED;
                        mCurrentX = v.getLeft();
                        mCurrentY = v.getTop();
                        mOffsetX = x;
                        mOffsetY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v(TAG, "No" + String.valueOf(touchIndex) + " is Action_Up");
                        if(mMoveState == NOT_MOVED){
                            if (mAddStickerList.get(touchIndex).pSelectFlg){
                                ChangeSelectFlgFalse(touchIndex);
                            }else{
                                ChangeSelectFlgTrue(touchIndex);
                            }
                        }else if(mMoveState == MOVED){
                            ChangeSelectFlgTrue(touchIndex);
                        }

                        for(int j = 0;j < mAddStickerList.size();j++)
                        {
                            Log.v(TAG,"SelectedFlg("+j+")= "+mAddStickerList.get(j).pSelectFlg);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!mAddStickerList.get(touchIndex).pSelectFlg){
                            ChangeSelectFlgTrue(touchIndex);
                        }
                        mMoveState = MOVED;
                        // diff is the previous raw point minus the current one, so subtracting it
                        // moves the view with the finger. Example: left 100 and previous x 300,
                        // moved to x 320: diff is -20 and the new left is 120.
                        int diffX = mOffsetX - x;    //移動量(X方向)
                        int diffY = mOffsetY - y;    //移動量(Y方向)
                        mCurrentX = mCurrentX - diffX;
                        mCurrentY = mCurrentY - diffY;
					/*
					画像を移動
					*/
                        v.layout(mCurrentX, mCurrentY, mCurrentX + v.getWidth(), mCurrentY + v.getHeight());
					/*
					矢印も移動
					*/
                        mAddStickerList.get(touchIndex).pArrowImageView.layout(
                                mCurrentX+v.getWidth()-mAddStickerList.get(touchIndex).pArrowImageView.getWidth()/2,
                                mCurrentY-mAddStickerList.get(touchIndex).pArrowImageView.getHeight()/2,
                                mCurrentX+v.getWidth()+mAddStickerList.get(touchIndex).pArrowImageView.getWidth()/2,
                                mCurrentY+mAddStickerList.get(touchIndex).pArrowImageView.getHeight()/2);

                        saveParams(v,touchIndex,diffX,diffY);
                        // The offset moves to the current point so the next move applies only the
                        // new delta.
                        mOffsetX = x;
                        mOffsetY = y;
                        break;
                    default:
                        break;
                }
            }else if(mAddStickerList.get(i).pPicImageView.equals(v) && mAddStickerList.get(i).pLockFlg){
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.v(TAG, "No" + String.valueOf(i) + " is Action_Down");
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v(TAG, "No" + String.valueOf(i) + " is Action_Up");
                        if(mAddStickerList.get(i).pSelectFlg){
                            ChangeSelectFlgFalse(i);
                        }else{
                            ChangeSelectFlgTrue(i);
                        }
                        break;
                    default:
                        break;
                }
            }else if(mAddStickerList.get(i).pArrowImageView.equals(v) && !mAddStickerList.get(i).pLockFlg){
                Log.v(TAG, "mArrowImageView");
                touchIndex = i;
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.v(TAG, "No" + String.valueOf(touchIndex) + " is Action_Down");
                        mMoveState = NOT_MOVED;
                        mCurrentX = v.getLeft();
                        mCurrentY = v.getTop();
                        mOffsetX = x;
                        mOffsetY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v(TAG, "No" + String.valueOf(touchIndex) + " is Action_Up");
                        if(mMoveState == NOT_MOVED){
                            if (mAddStickerList.get(touchIndex).pSelectFlg){
                                ChangeSelectFlgFalse(touchIndex);
                            }else{
                                ChangeSelectFlgTrue(touchIndex);
                            }
                        }else if(mMoveState == MOVED){
                            ChangeSelectFlgTrue(touchIndex);
                        }

                        for(int j = 0;j < mAddStickerList.size();j++)
                        {
                            Log.v(TAG,"SelectedFlg("+j+")= "+mAddStickerList.get(j).pSelectFlg);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!mAddStickerList.get(touchIndex).pSelectFlg){
                            ChangeSelectFlgTrue(touchIndex);
                        }
                        mMoveState = MOVED;
                        int diffX = mOffsetX - x;    //移動量(X方向)
                        int diffY = mOffsetY - y;    //移動量(Y方向)
                        mCurrentX = mCurrentX - diffX;
                        mCurrentY = mCurrentY - diffY;

                        v.layout(mCurrentX, mCurrentY, mCurrentX + v.getWidth(), mCurrentY + v.getHeight());
                        mAddStickerList.get(touchIndex).pArrowImageView.layout(
                                mCurrentX+v.getWidth()-mAddStickerList.get(touchIndex).pArrowImageView.getWidth()/2,
                                mCurrentY-mAddStickerList.get(touchIndex).pArrowImageView.getHeight()/2,
                                mCurrentX+v.getWidth()+mAddStickerList.get(touchIndex).pArrowImageView.getWidth()/2,
                                mCurrentY+mAddStickerList.get(touchIndex).pArrowImageView.getHeight()/2);

                        saveParams(v, touchIndex, diffX, diffY);
                        mOffsetX = x;
                        mOffsetY = y;
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    @Override
	public void onClick(View v) {
		int res_id = v.getId();
		// Background tab ids come first, then the three fixed free slots mapped to stickers 0 to 2
		// of the current sheet, and finally any thumbnail found in mStkImageViewArray.
		if (res_id == R.id.deco_bg_tab_color_text) {
			MyFlurryAgent.logEventWithParameters("select-background-tab", "tabID", "color");
			bg_sheet("color");
		} else if (res_id == R.id.deco_bg_tab_pattern_text) {
			MyFlurryAgent.logEventWithParameters("select-background-tab", "tabID", "pattern");
			Log.v(TAG,"Clicked Bacground PatternTab");
			bg_sheet("pattern");
		} else if (res_id == R.id.deco_bg_tab_others_text) {
			MyFlurryAgent.logEventWithParameters("select-background-tab", "tabID", "others");
			Log.v(TAG,"Clicked Bacground OthersTab");
			bg_sheet("others");
		} else if (res_id == R.id.deco_stk_tab_free01) {
			String stk_id = mStickerBox3.getSticker(mStickerSheetId,0).mId;
    		sticker_sheet_thumb_onClick(v, stk_id);
		} else if (res_id == R.id.deco_stk_tab_free02) {
			String stk_id = mStickerBox3.getSticker(mStickerSheetId,1).mId;
    		sticker_sheet_thumb_onClick(v, stk_id);
		} else if (res_id == R.id.deco_stk_tab_free03) {
			String stk_id = mStickerBox3.getSticker(mStickerSheetId,2).mId;
    		sticker_sheet_thumb_onClick(v, stk_id);
		} else if (sticker_sheet_thumb_is_clicked(v)) {
			sticker_sheet_thumb_onClick(v);
		}
	}

	public void save_photo() {
		FlurryAgent.logEvent("btn-savePhoto");
		Log.v(TAG, "btn-savePhoto");
		// Deselects every item and closes all panels before the dialog, so the canvas capture
		// taken on OK starts from that state.
		for (int i = 0; i < mAddStickerList.size(); i++) {
			if (mAddStickerList.get(i).pSelectFlg) {
				ChangeSelectFlgFalse(i);
			}
		}
		mTempLayout.setVisibility(View.GONE);
		mBgLayout.setVisibility(View.GONE);
		mStickerLayout.setVisibility(View.GONE);
		mPhotoLayout.setVisibility(View.GONE);
		footer_arrow_clear();
		// Switched before the dialog so the canvas is already in this mode when action_save
		// captures it.
		mMainEditView.setRemoveStrokeAllow();

		AlertDialog.Builder savebuilder = new AlertDialog.Builder(getActivity());
		savebuilder.setIcon(android.R.drawable.ic_dialog_alert);
		savebuilder.setTitle(R.string.deco_dialog_save_title);
		savebuilder.setMessage(R.string.deco_dialgo_save_message);
		savebuilder.setCancelable(false);
		savebuilder.setPositiveButton(
			android.R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					action_save_and_shareActivity();
				}
			});
		savebuilder.setNegativeButton(
			android.R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		AlertDialog savedialog = savebuilder.create();
		savedialog.show();
	}

	void debug_memory_info() {
		Runtime runtime = Runtime.getRuntime();
		// Logs total, free, used and maximum heap sizes in KB.
		Log.i(TAG, "totalMemory[KB] = " + (int)(runtime.totalMemory()/1024));
		Log.i(TAG, "freeMemory[KB] = " + (int)(runtime.freeMemory()/1024));
		Log.i(TAG, "usedMemory[KB] = " + (int)((runtime.totalMemory()-runtime.freeMemory())/1024));
		Log.i(TAG, "maxMemory[KB] = " + (int)(runtime.maxMemory()/1024));
	}
	
	boolean decoIsBeingEdited() {
		// Edit state is decided from the exported deco string, not from the lists directly.
		String deco_str = deco_export();
		return DecoStringUtil.isBeingEdited(deco_str);
	}

	///////////////////////////////////////////////////////////
	// Xapk
	//

	class XapkButton {
		private LinearLayout mParentView;
		private Button mButton;
		
		/**
		 * Inflates the xapk widget into the container with the given id. A click opens the
		 * downloader and then calls footer_sticker_button_onClick, which toggles the sticker
		 * panel, closing it when it is open.
		 */
		public XapkButton(int i_res_id) {
			mParentView = (LinearLayout) mRootView.findViewById(i_res_id);
			mParentView.addView(
					getActivity().getLayoutInflater().inflate(R.layout.widget_xapk, null));
			mButton = (Button)mParentView.findViewById(R.id.xapk_download_button);
			mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), XapkDownloaderActivity.class);
					startActivity(intent);
					footer_sticker_button_onClick(null);
				}
			});
		}
		public void setVisible(boolean f) {
			// Visibility is set on the container, so GONE also frees its space.
			if (f) {
				mParentView.setVisibility(View.VISIBLE);
			} else {
				mParentView.setVisibility(View.GONE);
			}
			mParentView.invalidate();
		}
	}

	///////////////////////////////////////////////////////////
	// Buy widget
	//

	class WidgetBuy {
		/**
		 * Tracks visibility for isVisible, which the sample tap counter reads.
		 */
		private boolean mVisible = false;
		private LinearLayout mParentView;
		private Button mBuyButton;
		private Button mRestoreButton;

		/**
		 * The widget starts hidden; the buy and restore buttons act on the current sheet's SKU,
		 * and while pressed they are shown at alpha 0.7.
		 */
		public WidgetBuy(int i_res_id) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mParentView = (LinearLayout) mRootView.findViewById(i_res_id);
			mParentView.addView(
					getActivity().getLayoutInflater().inflate(R.layout.widget_buy, null), params);

			/* 押している間だけ半透明にする */
			OnTouchListener onTouchListener = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setAlpha(0.7f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setAlpha(1.0f);
						break;
					}
					return false;
				}
			};

			mBuyButton = (Button)mParentView.findViewById(R.id.widget_buy_buy_button);
			mBuyButton.setOnTouchListener(onTouchListener);
			mBuyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sticker_sheet_buy_item();
				}
			});

			mRestoreButton = (Button)mParentView.findViewById(R.id.widget_buy_restore_button);
			mRestoreButton.setOnTouchListener(onTouchListener);
			mRestoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sticker_sheet_restore_item();
				}
			});

			hide();
		}
		public void show() {
			mParentView.setVisibility(View.VISIBLE);
			mVisible = true;
		}
		public void show(String i_price) {
			// A non-empty price is put into the price label format with Locale.US; a null or empty
			// price keeps the plain buy label.
			String text = getString(R.string.deco_sticker_buy);
			if (i_price != null && !i_price.isEmpty()) {
				String format = getString(R.string.deco_sticker_buy_price);
				text = String.format(Locale.US, format, i_price);
			}
			mBuyButton.setText(text);
			mParentView.setVisibility(View.VISIBLE);
			mVisible = true;
		}
		public void hide() {
			mParentView.setVisibility(View.GONE);
			mVisible = false;
		}
		boolean isVisible() {
			return mVisible;
		}
	}
	
}
