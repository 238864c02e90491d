/*
 * Loads a JSON asset that describes sticker sheets (tabs) and their stickers into nested
 * SheetEntity and StickerEntity objects, then answers lookup, image-path, bitmap and lock
 * questions about them. The constructor calls readAssets, which reads the file through
 * JsonFileHelper and passes the parsed root to importJsonObject. That method fills the sheet
 * array, a sheet map keyed by the shortened id, the sticker array and map of each sheet, and one
 * sticker map for the whole box. Image paths are joined as baseDir + dir + file name, and
 * createBitmap first decodes them as bundled assets, then retries at the Xapk mount point. Unlock
 * state lives in the "StickerUnlockInfo" shared preferences, keyed by each sheet's full SKU id.
 * The lock type, the monthly-pay flag, the locale and the free-try click log together decide
 * button visibility, clickability and editability.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.zennetro.maio.FreeTryClickLogger;
import net.zennetro.picosweet.helper.JsonFileHelper;
import net.zennetro.picosweet.xapk.Xapk;

import org.json.JSONArray;
import org.json.JSONObject;

/*
	シート、ステッカーを独自に実装したクラス
	Json形式のファイルから必要なデータを
	取得するようにしている。
 */
public class StickerBox3 {
	private static final String TAG = "StickerBox3";
	/**
	 * Asset path read by the constructor; the file must hold a baseDir string, a tabs array and a
	 * sheets array that runs parallel to it.
	 */
	private final String ASSETS_PATH = "common/data/data-hearts.json";
	/**
	 * Categories returned by getLockType: PURCHASE when the sheet's purchase flag is set, REVIEW,
	 * SHARE or WEBPAGE from the locktype string, and FREE otherwise.
	 */
	public enum LockType { FREE, REVIEW, SHARE, WEBPAGE, PURCHASE };
	/**
	 * Passed to every SheetEntity built here; StickerEntity, as an inner class, reads this field
	 * directly to get resources when it decodes bitmaps.
	 */
	private Context mContext;
	/**
	 * One tab parsed from an entry of the tabs array. Keys missing from the JSON leave the
	 * defaults below (empty strings, false), and the locale and path methods treat an empty string
	 * as "not set".
	 */
	public class SheetEntity {
		public int mIndex = -1;
		/**
		 * Root baseDir, joined to mDir and a file name with no separator added, so the separators
		 * must already be part of the JSON values.
		 */
		public String mBaseDir = "";
		public String mId = "";
		public String mSkuId = "";
		public String mDir = "";
		public boolean mPurchase = false;
		public boolean mFreetry = false;
		public String mSample = "";
		public String mWideSample = "";
		private String mSampleURL = "";
		public String mFooterFree = "";
		public boolean mIsNew = false;
		public boolean mIsPopular = false;
		/**
		 * Raw locktype string; getLockType recognizes only "review", "share" and "webpage".
		 */
		public String mLockType = "";
		public String mWebpageId = "";
		public String mHeadBannerJP = "";
		public String mHeadBannerEN = "";
		private String mHeadBannerURLJP = "";
		private String mHeadBannerURLEN = "";
		public String mFootBannerJP = "";
		public String mFootBannerEN = "";
		private String mFootBannerURLJP = "";
		private String mFootBannerURLEN = "";
		/**
		 * Assigned by importJsonObject after construction, so it is null until then and stays null
		 * for sheets made with the no-arg constructor.
		 */
		public StickerEntity[] mStickers;
		/**
		 * Keyed by sticker id; a repeated id replaces the earlier sticker, while mStickers keeps
		 * both.
		 */
		public HashMap<String, StickerEntity> mStickersMap
			= new HashMap<String, StickerEntity>();
		/**
		 * Needed by the bitmap and SharedPreferences methods; the no-arg constructor leaves it
		 * null.
		 */
		private Context mContext;
		// コンストラクタ
		public SheetEntity() { }
		/**
		 * id and dir are read with getString, which throws when the key is missing; the catch only
		 * logs, so that field and every later one keep their defaults (a sheet without an id ends
		 * up with mId "").
		 */
		public SheetEntity(Context i_context, int i_index, String i_baseDir,
				JSONObject i_jo) {
			this.mContext = i_context;
			this.mIndex = i_index;
			this.mBaseDir = i_baseDir;
			try {
				// Example: "net.zennetro.picosweet.item.xyz" gives mId "xyz", while mSkuId keeps the
				// full string. Unlock state and SKU lists use mSkuId; the sheet map uses mId.
				this.mId = i_jo.getString("id")
					.replace("net.zennetro.picosweet.item.", "");
				this.mSkuId = i_jo.getString("id");
				this.mDir = i_jo.getString("dir");
				if (i_jo.has("purchase")) {
					this.mPurchase = i_jo.getBoolean("purchase");
				}
				if (i_jo.has("freetry")) {
					this.mFreetry = i_jo.getBoolean("freetry");
				}
				if (i_jo.has("sample")) {
					this.mSample = i_jo.getString("sample");
				}
				if (i_jo.has("wideSample")) {
					this.mWideSample = i_jo.getString("wideSample");
				}
				if (i_jo.has("sampleURL")) {
					this.mSampleURL = i_jo.getString("sampleURL");
				}
				if (i_jo.has("footerfree")) {
					this.mFooterFree = i_jo.getString("footerfree");
				}
				if (i_jo.has("new")) {
					this.mIsNew = i_jo.getBoolean("new");
				}
				if (i_jo.has("popular")) {
					this.mIsPopular = i_jo.getBoolean("popular");
				}
				if (i_jo.has("locktype")) {
					this.mLockType = i_jo.getString("locktype");
				}
				if (i_jo.has("webpage_id")) {
					this.mWebpageId = i_jo.getString("webpage_id");
				}
				if (i_jo.has("headBannerJP")) {
					this.mHeadBannerJP = i_jo.getString("headBannerJP");
				}
				if (i_jo.has("headBannerEN")) {
					this.mHeadBannerEN = i_jo.getString("headBannerEN");
				}
				if (i_jo.has("headBannerURLJP")) {
					this.mHeadBannerURLJP = i_jo.getString("headBannerURLJP");
				}
				if (i_jo.has("headBannerURLEN")) {
					this.mHeadBannerURLEN = i_jo.getString("headBannerURLEN");
				}
				if (i_jo.has("footBannerJP")) {
					this.mFootBannerJP = i_jo.getString("footBannerJP");
				}
				if (i_jo.has("footBannerEN")) {
					this.mFootBannerEN = i_jo.getString("footBannerEN");
				}
				if (i_jo.has("footBannerURLJP")) {
					this.mFootBannerURLJP = i_jo.getString("footBannerURLJP");
				}
				if (i_jo.has("footBannerURLEN")) {
					this.mFootBannerURLEN = i_jo.getString("footBannerURLEN");
				}
			}
			catch (Exception e) {
				Log.w(TAG, "SheetEntity:" + e.toString());
			}
		}
		//
		// ステッカーの取得
		//
		public StickerEntity getSticker(int i_index) {
			// The index follows the order of this sheet's array inside the JSON sheets list; an
			// out-of-range value throws.
			return this.mStickers[i_index];
		}
		public StickerEntity getSticker(String i_sticker_id) {
			// Returns null for an id that this sheet does not hold.
			return this.mStickersMap.get(i_sticker_id);
		}
		//
		// ウェブページID取得
		//
		public String webpageId() {
			return this.mWebpageId;
		}
		//
		// ヘッドバナーファイルのパスを取得
		//
		public String headBanner() {
			// Locale.toString gives e.g. "ja_JP"; a bare "ja" locale does not match and so takes
			// the English branch of headBanner.
			return this.headBanner(Locale.getDefault().toString());
		}
		/**
		 * A Japanese locale prefers the JP banner and falls back to EN; other locales use only EN.
		 * For example, locale "en_US" with only headBannerJP set returns "".
		 */
		public String headBanner(String i_locale) {
			String path = "";
			if (i_locale.equals("ja_JP")) {
				if (!this.mHeadBannerJP.equals("")) {
					path = buildHeadBanner(this.mHeadBannerJP);
				}
				else if (!this.mHeadBannerEN.equals("")) {
					path = buildHeadBanner(this.mHeadBannerEN);
				}
			}
			else {
				if (!this.mHeadBannerEN.equals("")) {
					path = buildHeadBanner(this.mHeadBannerEN);
				}
			}
			return path;
		}
		/**
		 * Absolute http/https values pass through unchanged, and anything else is taken as
		 * relative to the sheet folder: baseDir "common/images/", dir "s1/" and "h.png" give
		 * "common/images/s1/h.png".
		 */
		String buildHeadBanner(String path) {
			if (!path.startsWith("http://")
				&& !path.startsWith("https://"))
			{
				return this.mBaseDir + this.mDir + path;
			}
			else {
				return path;
			}
		}
		//
		// ヘッドバナーURLを取得
		//
		public String headBannerURL() {
			return this.headBannerURL(Locale.getDefault().toString());
		}
		/**
		 * Applies the same JP-then-EN fallback as headBanner, but returns the stored URL strings
		 * as they are.
		 */
		public String headBannerURL(String i_locale) {
			String url = "";
			if (i_locale.equals("ja_JP")) {
				if (!this.mHeadBannerURLJP.equals("")) {
					url = this.mHeadBannerURLJP;
				}
				else if (!this.mHeadBannerURLEN.equals("")) {
					url = this.mHeadBannerURLEN;
				}
			}
			else {
				if (!this.mHeadBannerURLEN.equals("")) {
					url = this.mHeadBannerURLEN;
				}
			}
			return url;
		}
		//
		// ヘッドバナー画像ビットマップの取得
		//
		public Bitmap getHeadBannerBitmap() {
			// The path is resolved from the default locale at call time, so the bitmap follows the
			// current device locale.
			String path = this.headBanner();
			return StickerBox3.createBitmap(path, this.mContext.getResources());
		}
		//
		// フッターバナーファイルのパスを取得
		//
		public String footBanner() {
			return this.footBanner(Locale.getDefault().toString());
		}
		/**
		 * Unlike headBanner, every value here gets the baseDir and dir prefix; there is no http(s)
		 * check.
		 */
		public String footBanner(String i_locale) {
			String path = "";
			if (i_locale.equals("ja_JP")) {
				if (!this.mFootBannerJP.equals("")) {
					path = this.mBaseDir + this.mDir + this.mFootBannerJP;
				}
				else if (!this.mFootBannerEN.equals("")) {
					path = this.mBaseDir + this.mDir + this.mFootBannerEN;
				}
			}
			else {
				if (!this.mFootBannerEN.equals("")) {
					path = this.mBaseDir + this.mDir + this.mFootBannerEN;
				}
			}
			return path;
		}
		// 
		// フッターバナーURLを取得
		// 
		public String footBannerURL() {
			return this.footBannerURL(Locale.getDefault().toString());
		}
		public String footBannerURL(String i_locale) {
			String url = "";
			if (i_locale.equals("ja_JP")) {
				if (!this.mFootBannerURLJP.equals("")) {
					url = this.mFootBannerURLJP;
				}
				else if (!this.mFootBannerURLEN.equals("")) {
					url = this.mFootBannerURLEN;
				}
			}
			else {
				if (!this.mFootBannerURLEN.equals("")) {
					url = this.mFootBannerURLEN;
				}
			}
			return url;
		}
		//
		// フッターバナービットマップの取得
		//
		public Bitmap getFootBannerBitmap() {
			String path = this.footBanner();
			return StickerBox3.createBitmap(path, this.mContext.getResources());
		}
		//
		// シートシグネチャ取得
		//
		public String signature() {
			String s = "";
			if (!mFooterFree.isEmpty()) {
				// The non-greedy pattern removes each tag-shaped run on its own: "<b>Foo</b> bar"
				// becomes "Foo bar".
				s = mFooterFree.replaceAll("<.*?>", "");
			}
			return s;
		}
		//
		// サンプル画像ファイルのパスを取得
		//
		public String getSamplePath() {
			String path = "";
			if (!this.mSample.isEmpty()) {
				// An empty mSample gives "" rather than the bare folder path.
				path = String.format("%s%s%s"
					, this.mBaseDir, this.mDir, this.mSample);
			}
			return path;
		}
		//
		// サンプル画像のビットマップを取得
		//
		public Bitmap getSampleBitmap(int i_w, int i_h) {
			// Scales to exactly i_w by i_h with filtering and ignores the aspect ratio; returns
			// null when decoding failed.
			Bitmap bm = this.getSampleBitmap();
			if (bm != null) {
				bm = Bitmap.createScaledBitmap(bm, i_w, i_h, true);
			}
			return bm;
		}
		//
		// サンプルのURLを取得
		//
		public String getSampleURL() {
			return mSampleURL;
		}
		//
		// サンプル画像のビットマップを取得
		//
		public Bitmap getSampleBitmap() {
			String path = this.getSamplePath();
			return StickerBox3.createBitmap(path, this.mContext.getResources());
		}
		//
		// ワイドサンプル画像ファイルのパスを取得
		//
		public String getWideSamplePath() {
			String path = "";
			if (!this.mWideSample.isEmpty()) {
				path = String.format("%s%s%s"
					, this.mBaseDir, this.mDir, this.mWideSample);
			}
			return path;
		}
		//
		// ワイドサンプル画像のビットマップを取得
		//
		public Bitmap getWideSampleBitmap(int i_w, int i_h) {
			Bitmap bm = this.getWideSampleBitmap();
			if (bm != null) {
				bm = Bitmap.createScaledBitmap(bm, i_w, i_h, true);
			}
			return bm;
		}
		//
		// ワイドサンプル画像のビットマップを取得
		//
		public Bitmap getWideSampleBitmap() {
			String path = this.getWideSamplePath();
			return StickerBox3.createBitmap(path, this.mContext.getResources());
		}
		//
		// アイコン画像のパスを取得
		//
		public String getIconPath() {
			// The icon is always tab.png inside the sheet folder, whatever the JSON says.
			return String.format("%s%s%s"
				, this.mBaseDir, this.mDir, "tab.png");
		}
		//
		// アイコンのビットマップを取得
		//
		public Bitmap getIconBitmap() {
			String path = this.getIconPath();
			return StickerBox3.createBitmap(path, this.mContext.getResources());
		}
		/**
		 * The purchase flag takes precedence over locktype, so a sheet with purchase true and
		 * locktype "review" is PURCHASE. The map is rebuilt on each call, and st only records the
		 * branch taken, for the log line.
		 */
		public LockType getLockType() {
			int st = 0;
			LockType lock_type = LockType.FREE;
			HashMap<String, LockType> map = new HashMap<String, LockType>();
			map.put("review", LockType.REVIEW);
			map.put("share", LockType.SHARE);
			map.put("webpage", LockType.WEBPAGE);
			if (this.mPurchase) {
				// パーチェスロックシート
				st = 1;
				lock_type = LockType.PURCHASE;
			}
			else {
				if (map.containsKey(this.mLockType)) {
					st = 2;
					lock_type = map.get(this.mLockType);
				}
				else {
					// 無料シート
					st = 3;
					lock_type = LockType.FREE;
				}
			}
			Log.v(TAG, String.format(
				"getLockType:st=%d:lock_type=%s"
				, st, String.valueOf(lock_type)));
			return lock_type;
		}
		//
		// シートインデックス取得
		//
		public int getIndex() {
			return this.mIndex;
		}
		//
		// シートID取得
		//
		public String getId() {
			return this.mId;
		}
		//
		// ロック情報取得のための共有設定取得
		//
		public SharedPreferences getSharedPreferences() {
			// All sheets share this one app-private preferences file and tell their entries apart
			// by key.
			SharedPreferences sp
				= this.mContext.getSharedPreferences("StickerUnlockInfo"
						, Context.MODE_PRIVATE);
			return sp;
		}
		//
		// シートのアンロック状態の確認
		//
		public boolean unlocked() {
			boolean f;
			// Keyed by the full SKU id, not mId; returns false when there is no entry yet.
			f = getSharedPreferences().getBoolean(mSkuId, false);
			return f;
		}
		//
		// シートのアンロック
		//
		public void unlock() {
			SharedPreferences.Editor e = getSharedPreferences().edit();
			e.putBoolean(this.mSkuId, true);
			// commit writes synchronously and returns a success flag, which is not checked here.
			e.commit();
		}
		//
		// アンロックボタンの表示タイプの取得
		//
		public String unlockButtonType() {
			// Returns "" (no button) under monthly pay, for PURCHASE and FREE sheets, and outside
			// a Japanese locale. Otherwise it returns the lock name, with an "_unlocked" suffix
			// once the sheet's preference is set: an unlocked SHARE sheet in Japan gives
			// "share_unlocked".
			int st = 0;
			String btn_type = "";
			if (ApplicationConfig.isMonthlyPay) {
				// 月額パスのときはアンロックボタンは表示しない
				st = 1;
				btn_type = "";
			}
			else {
				switch (this.getLockType()) {
					case PURCHASE:
						// 購入シートなので表示しない
						st = 3;
						btn_type = "";
						break;
					case FREE:
						// 無料シートなので表示しない
						st = 2;
						btn_type = "";
						break;
					case REVIEW:
					case SHARE:
					case WEBPAGE:
						if (this.isLocaleJapan()) {
							// The inner switch reads the lock type again to pick the label; only
							// the three cases grouped above reach it.
							switch (this.getLockType()) {
								case REVIEW:
									if (this.unlocked()) {
										// すでにアンロック済み
										st = 4;
										btn_type = "review_unlocked";
									}
									else {
										st = 5;
										btn_type = "review";
									}
									break;
								case SHARE:
									if (this.unlocked()) {
										// すでにアンロック済み
										st = 6;
										btn_type = "share_unlocked";
									}
									else {
										st = 7;
										btn_type = "share";
									}
									break;
								case WEBPAGE:
									if (this.unlocked()) {
										// すでにアンロック済み
										st = 8;
										btn_type = "webpage_unlocked";
									}
									else {
										st = 9;
										btn_type = "webpage";
									}
									break;
							}
						}
						else {
							btn_type = "";
						}
						break;
				}
			}
			Log.v(TAG, String.format(
				"unlockButtonType:st=%d:btn_type=%s"
				, st, btn_type));
			return btn_type;
		}
		//
		// ローケルがジャパンかどうか判断
		//
		boolean isLocaleJapan() {
			Locale locale = Locale.getDefault();
			return Locale.JAPANESE.equals(locale) || Locale.JAPAN.equals(locale);
		}
		//
		// 購入ボタンの表示・非表示の制御
		//
		public boolean buyButtonVisible() {
			// Only an unpurchased PURCHASE sheet without monthly pay shows the button; st marks
			// which branch decided, for the log.
			int st = 0;
			boolean visible = false;
			if (this.getLockType() == LockType.PURCHASE) {
				if (ApplicationConfig.isMonthlyPay) {
					// 月額パスは常に非表示
					st = 2;
					visible = false;
				}
				else {
					if (this.unlocked()) {
						// すでに購入済み
						st = 3;
						visible = false;
					}
					else {
						// 未購入なので購入可能
						st = 4;
						visible = true;
					}
				}
			}
			else {
				st = 1;
				visible = false;
			}
			Log.v(TAG, String.format(
				"buyButtonVisible:st=%d:visible=%s"
				, st, String.valueOf(visible)));
			return visible;
		}
		//
		// ワイドサンプルを持つかどうか
		//
		public boolean isWideSample() {
			// Purchase sheets count as having a wide sample even when wideSample is empty, so
			// getWideSamplePath can still return "" for them.
			boolean f = false;
			if (this.mPurchase) {
				f = true;
			}
			else if (!this.mWideSample.isEmpty()){
				f = true;
			}
			return f;
		}
		//
		// アイテムがクリックできるかどうか
		//
		public boolean itemClickable() {
			// Under monthly pay, purchase sheets need ApplicationVars.mMonthlyPay to equal 1 and
			// all other sheets are clickable. Under per-item pay, a purchase sheet needs its
			// unlock flag, or the freetry flag plus a recorded free-try click. Free sheets and
			// review, share or webpage sheets outside a Japanese locale are clickable, and in that
			// locale they need the unlock flag.
			int st = 0;
			boolean clickable = false;
			// The free-try click state is read under the "__freetry__" key before any branch, so
			// it is ready for the purchase case that uses it.
			FreeTryClickLogger ftc = new FreeTryClickLogger(mContext, "__freetry__");
			boolean freetryClicked = ftc.isClicked();
			if (ApplicationConfig.isMonthlyPay) {
				// 月額周期課金パスの場合
				if (this.getLockType() == LockType.PURCHASE) {
					if (ApplicationVars.mMonthlyPay == 1) {
						st = 1;
						clickable = true;
					}
					else {
						st = 2;
						clickable = false;
					}
				}
				else {
					st = 3;
					clickable = true;
				}
			}
			else {
				// 都度課金パスの場合
				if (this.getLockType() == LockType.PURCHASE) {
					// 購入シートの場合
					if (this.unlocked()) {
						// 購入済みの場合
						clickable = true;
					}
					else if (this.mFreetry && freetryClicked) {
						// 無料試用ボタンがクリック済み
						clickable = true;
					}
					else {
						clickable = false;
					}
				}
				else if (this.getLockType() == LockType.FREE) {
					// 無料シートの場合
					st = 11;
					clickable = true;
				}
				else if (!this.isLocaleJapan()) {
					// ローケルが日本以外
					clickable = true;
				}
				else {
					// 日本ローケルの場合
					if (this.unlocked()) {
						// アンロック済み
						st = 12;
						clickable = true;
					}
					else {
						// 未アンロック
						st = 13;
						clickable = false;
					}
				}
			}
			Log.v(TAG, String.format(
				"itemClickable:st=%d:clickable=%s"
				, st, String.valueOf(clickable)));
			return clickable;
		}
		//
		// アイテムが編集可能かどうか
		//
		public boolean editable() {
			// Editable exactly when the buy button is hidden. That makes review, share and webpage
			// sheets editable even while they are still locked, and leaves an unpurchased purchase
			// sheet without monthly pay non-editable, even if a free-try click makes it clickable.
			boolean f = false;
			if (!this.buyButtonVisible()) {
				// 購入ボタンの非表示であれば、編集可能
				f = true;
			}
			else {
				// 購入ボタンの表示であれば、編集不可能
				f = false;
			}
			return f;
		}
	} // class SheetEntity

	/**
	 * One sticker inside a sheet; mSheet links back to the owning SheetEntity.
	 */
	public class StickerEntity {
		public SheetEntity mSheet = null;
		public int mIndex = -1;
		public String mBaseDir = "";
		public String mId = "";
		public String mDir = "";
		public String mFile = "";
		public String mBg = "";
		public boolean mIsFilterLock = false; // nonfilterタグの値
		/**
		 * Target size, used only when the original image fails to decode; 0, the default when the
		 * key is absent, turns that fallback off.
		 */
		public int mWidth = 0;
		public int mHeight = 0;
		// コンストラクタ
		public StickerEntity() { }
		/**
		 * id, dir and file are required; a missing one throws, the empty catch swallows it, and
		 * that field and every later one keep their defaults.
		 */
		public StickerEntity(SheetEntity i_sheet, int i_index
							, String i_baseDir, JSONObject i_jo)
		{
			this.mSheet = i_sheet;
			this.mIndex = i_index;
			this.mBaseDir = i_baseDir;
			try {
				this.mId = i_jo.getString("id");
				this.mDir = i_jo.getString("dir");
				this.mFile = i_jo.getString("file");
				if (i_jo.has("bg")) {
					this.mBg = i_jo.getString("bg");
				}
				if (i_jo.has("nonfilter")) {
					this.mIsFilterLock = i_jo.getBoolean("nonfilter");
				}
				if (i_jo.has("width")) {
					this.mWidth = i_jo.getInt("width");
				}
				if (i_jo.has("height")) {
					this.mHeight = i_jo.getInt("height");
				}
			}
			catch (Exception e) {
			}
		}
		//
		// サムネイル画像パスの生成
		//
		public String getThumbPath() {
			String path = "";
			try {
				// Thumbnails sit in a thumb/ folder and originals in original/ under the sticker's
				// dir: dir "s1/" and file "a.png" give baseDir + "s1/thumb/a.png".
				path = String.format("%s%sthumb/%s"
					, this.mBaseDir, this.mDir, this.mFile);
			}
			catch (Exception e) {
			}
			return path;
		}
		//
		// ハイレゾ画像パスの生成
		//
		public String getOriginalPath() {
			String path = "";
			try {
				path = String.format("%s%soriginal/%s"
					, this.mBaseDir, this.mDir, this.mFile);
			}
			catch (Exception e) {
			}
			return path;
		}
		//
		// サムネイル画像ビットマップの生成
		//
		public Bitmap getThumbBitmap() {
			String path = this.getThumbPath();
			return StickerBox3.createBitmap(path, mContext.getResources());
		}
		//
		// 画像ビットマップの生成
		//
		public Bitmap getOriginalBitmap() {
			// When the original can't be decoded and both sizes are positive, the thumbnail is
			// scaled up to width by height instead; otherwise null may be returned. Exceptions are
			// logged, and whatever bitmap was decoded so far is returned.
			Bitmap bm = null;
			try {
				{
					String path = this.getOriginalPath();
					bm = StickerBox3.createBitmap(path, mContext.getResources());
				}
				if (bm == null && this.mWidth > 0 && this.mHeight > 0) {
					bm = this.getThumbBitmap();
					if (bm != null) {
						bm = Bitmap.createScaledBitmap(bm, this.mWidth,
								this.mHeight, true);
					}
				}
			}
			catch (Exception e) {
				Log.w(TAG, "getOriginalBitmap:" + e.toString());
				e.printStackTrace();
			}
			return bm;
		}
		//
		// ステッカーデータが編集可能かどうか判定する
		//
		public boolean editable() {
			// Delegates to the owning sheet; mSheet is null for stickers made with the no-arg
			// constructor.
			return this.mSheet.editable();
		}
	} // class StickerEntity

	/**
	 * Indexed by tab position; it stays null until importJsonObject assigns it, so sheetCount and
	 * getAllPurchaseSkus depend on that assignment.
	 */
	private SheetEntity[] mSheets; // SheetEntity配列
	/**
	 * Keyed by the shortened mId; sheets with the same id leave only the last one in the map.
	 */
	private HashMap<String, SheetEntity> mSheetsMap
		= new HashMap<String, SheetEntity>(); // タブID文字列でSheetEntityにアクセス
	/**
	 * Maps sticker ids across all sheets; when two sheets use the same sticker id, the later
	 * sheet's sticker wins.
	 */
	private HashMap<String, StickerEntity> mStickersMap
		= new HashMap<String, StickerEntity>();
	
	/**
	 * Loading happens here, so an instance is ready for lookups right after construction; read
	 * failures are only logged.
	 */
	public StickerBox3(Context i_context) {
		this.mContext = i_context;
		this.readAssets(ASSETS_PATH);
	}
	/**
	 * Any failure while reading or parsing is logged and leaves the existing data as it was.
	 */
	public void readAssets(String i_path) {
		try {
			JsonFileHelper jfh = new JsonFileHelper(this.mContext);
			String buf = jfh.getJsonFileString(i_path);
			JSONObject jroot = new JSONObject(buf);
			this.importJsonObject(jroot);
		}
		catch (Exception e) {
			Log.e(TAG, "readAssets:" + e.toString());
		}
	}
	/**
	 * tabs[i] describes sheet i and sheets[i] is its sticker array, so both arrays must line up by
	 * index. If sheets is shorter than tabs, the loop throws partway, leaving the earlier sheets
	 * filled and the later slots null. A second call replaces mSheets but adds to the existing
	 * maps without clearing them.
	 */
	public void importJsonObject(JSONObject i_jroot) {
		try {
			String base_dir = i_jroot.getString("baseDir");
			JSONArray jtabs = i_jroot.getJSONArray("tabs");
			JSONArray jsheets = i_jroot.getJSONArray("sheets");
			this.mSheets = new SheetEntity[jtabs.length()];
			for (int ti = 0; ti < jtabs.length(); ti++) {
				SheetEntity sheet = new SheetEntity(this.mContext
						, ti, base_dir, (JSONObject)jtabs.get(ti));
				Log.v(TAG, "sheet.mId : " + sheet.mId);
				mSheets[ti] = sheet;
				mSheetsMap.put(sheet.mId, sheet);
				JSONArray jstickers = (JSONArray)jsheets.get(ti);
				// The sticker array is sized before the loop so that each index can be filled in
				// place.
				mSheets[ti].mStickers = new StickerEntity[jstickers.length()];
				for (int si = 0; si < jstickers.length(); si++) {
					StickerEntity sticker = new StickerEntity(sheet
							, si, base_dir, (JSONObject)jstickers.get(si));
					mSheets[ti].mStickers[si] = sticker;
					mSheets[ti].mStickersMap.put(sticker.mId, sticker);
					mStickersMap.put(sticker.mId, sticker);
					Log.v(TAG, "sticker.mId : " + sticker.mId);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "importJsonObject:" + e.toString());
			e.printStackTrace();
		}
	}
	public int sheetCount() {
		return mSheets.length;
	}
	public int stickerCount(String i_sheet_id) {
		// An unknown sheet id makes the map return null, and dereferencing it throws
		// NullPointerException.
		return mSheetsMap.get(i_sheet_id).mStickers.length;
	}
	public StickerEntity getSticker(String i_sheet_id, int i_index) {
		return mSheetsMap.get(i_sheet_id).mStickers[i_index];
	}
	public StickerEntity getSticker(String i_stk_id) {
		// Searches the stickers of all sheets, not one sheet.
		return mStickersMap.get(i_stk_id);
	}
	public SheetEntity getSheet(String i_sheet_id) {
		return mSheetsMap.get(i_sheet_id);
	}
	public SheetEntity getSheet(int i_index) {
		return mSheets[i_index];
	}
	//
	// パスからビットマップを生成する static ルーチン
	//
	public static Bitmap createBitmap(String i_path, Resources i_resources) {
		Bitmap bm = BitmapUtil.decodeBitmapFromAssetsOriginal(i_path, i_resources);
		if (bm == null) {
			// バンドル画像ビットマップの生成に失敗した場合は
			// マウントパスからのビットマップの生成を試す
			String path = convertXapkMountedPath(i_path);
			bm = BitmapUtil.decodeBitmapFromFileOriginal(path, i_resources);
		}
		return bm;
	}
	//
	// Xapkのマウントパスを構成する
	//
	public static String convertXapkMountedPath(String i_assets_path) {
		Xapk xapk = Xapk.getInstance();
		String mnt_path = xapk.getMountedPath();
		// Every "common/images" in the path is replaced by the mount path, so
		// "common/images/s1/tab.png" becomes the mount path followed by "/s1/tab.png"; a path
		// without it comes back unchanged.
		String path = i_assets_path.replace("common/images", mnt_path);
		
		return path;
	}
	/**
	 * Collects the full SKU ids (not the shortened mId) of sheets whose purchase flag is set, in
	 * tab order.
	 */
	public List<String> getAllPurchaseSkus() {
		List<String> list = new ArrayList<String>();
		Log.i(TAG, "mSheets.length=" + mSheets.length);
		for (int i = 0;i < mSheets.length;i++) {
			Log.i(TAG, "i=" + i);
			Log.i(TAG, "id=" + mSheets[i]);
			if (mSheets[i].mPurchase) {
				list.add(mSheets[i].mSkuId);
			}
		}
		return list;
	}
}
