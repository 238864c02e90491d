package net.zennetro.picosweet.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zennetro.picosweet.util.Log;

/*!
 * @class IntentUri
 * @brief IntentURI管理クラス
 */
public class IntentUri
{
	static final String TAG = "IntentUri";
	Uri mUri;					///< URI
	String mPackage   = "";		///< package
	String mAction    = "";		///< action
	String mCategory  = "";		///< category
	String mComponent = "";		///< component
	String mScheme    = "";		///< scheme

	public IntentUri(Uri i_uri) {
		mUri = i_uri;
		parseFragment();
	}

	public IntentUri(String i_url) {
		mUri = Uri.parse(i_url);
		parseFragment();
	}

	/*!
	 * @fn     Intent createIntent(Context i_context, String i_url)
	 * @brief  Intentを生成する
	 * 
	 * @retval Intent object
	 */
	public static Intent createIntent(Context i_context, String i_url) {
		return createIntent(i_context, Uri.parse(i_url));
	}
	
	/*!
	 * @fn     static Intent createIntent(Context i_context, Uri i_uri)
	 * @brief  Intentを生成する
	 * 
	 * @retval Intent インテント
	 */
	public static Intent createIntent(Context i_context, Uri i_uri) {
		Intent intent;
		IntentUri intent_uri = new IntentUri(i_uri);
		if (intent_uri.packageExists(i_context)) {
			intent = intent_uri.createIntent_openScheme();
		}
		else {
			intent = intent_uri.createIntent_openMarket();
		}
		return intent;		
	}

	/*!
	 * @fn     boolean packageExists(Context i_context)
	 * @brief  パッケージが存在するか？
	 * 
	 * @retval 存在する場合はtrue、それ以外false
	 */
	public boolean packageExists(Context i_context) {
		ApplicationInfo app_info = null;

		PackageManager pm = i_context.getPackageManager();
		try {
			app_info = pm.getApplicationInfo(mPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {            
			e.printStackTrace();
		}

		return app_info != null;
	}

	/*!
	 * @fn     Intent createIntent_openMarket()
	 * @brief  マーケット経由でアプリを起動
	 * 
	 * パッケージのマーケットページを開くintentを作成します。
	 * 
	 * @retval Intent インテント
	 */	
	public Intent createIntent_openMarket() {
		String url = String.format("market://details?id=%s", getPackage());
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		return intent;
	}

	/*!
	 * @fn     Intent createIntent_openScheme()
	 * @brief  scheme経由でアプリを起動
	 * 
	 * @retval Intent インテント
	 */	
	public Intent createIntent_openScheme() {		
		Uri    uri       = Uri.parse(getUrl());
		String action    = getAction();
		String category  = getCategory();
		String pack      = getPackage();
		String compo     = getComponent();

		if (action.isEmpty()) {
			action = Intent.ACTION_VIEW;
		}
		Intent intent = new Intent(action, uri);
		if (! category.isEmpty()) {
			intent.addCategory(category);
		}
		if (! pack.isEmpty()) {
			if (compo.isEmpty()) {
				intent.setPackage(pack);
			}
			else {
				ComponentName component = new ComponentName(pack, compo);
				intent.setComponent(component);
			}
		}

		return intent;
	}

	/*!
	 * @fn     void parseFragment()
	 * @brief  フラグメントをパースする
	 * 
	 * フラグメントをパースし、各要素に代入する.
	 * 
	 * @retval なし
	 */	
	void parseFragment() {
		String fragment = mUri.getFragment();
		Pattern p       = null;
		Matcher m       = null;

		// フラグメントが無い場合は既定値のまま
		if (fragment == null) {
			return;
		}

		p = Pattern.compile("\\bpackage=([^;]+)");
		m = p.matcher(fragment);
    	if (m.find()) {
    		mPackage = fragment.substring(m.start(1), m.end(1));
    	}

		p = Pattern.compile("\\bcategory=([^;]+)");
		m = p.matcher(fragment);
    	if (m.find()) {
    		mCategory = fragment.substring(m.start(1), m.end(1));
    	}

		p = Pattern.compile("\\bscheme=([^;]+)");
		m = p.matcher(fragment);
    	if (m.find()) {
    		mScheme = fragment.substring(m.start(1), m.end(1));
    	}

		p = Pattern.compile("\\bcomponent=([^;]+)");
		m = p.matcher(fragment);
    	if (m.find()) {
    		mComponent = fragment.substring(m.start(1), m.end(1));
    	}

		p = Pattern.compile("\\baction=([^;]+)");
		m = p.matcher(fragment);
    	if (m.find()) {
    		mAction = fragment.substring(m.start(1), m.end(1));
    	}
    }

	/*!
	 * @fn      String getUrl()
	 * @brief   URLを取得する
	 * @return  URL
	 */	
	public String getUrl() {
		String url = String.format("%s://%s%s", mScheme, mUri.getHost(), mUri.getPath());
		Log.v(TAG, "getUrl=" + url);
		return url;
	}

	/*!
	 * @fn      String getAction()
	 * @brief   action 取得
	 * @return  action
	 */	
	public String getAction() {
		return mAction;
	}

	/*!
	 * @fn      String getCategory()
	 * @brief   category 取得
	 * @return  category
	 */		
	public String getCategory() {
		return mCategory;
	}	
	
	/*!
	 * @fn      String getPackage()
	 * @brief   package 取得
	 * @return  package
	 */		
	public String getPackage() {
		return mPackage;
	}

	/*!
	 * @fn      String getComponent()
	 * @brief   component 取得
	 * @return  component
	 */
	public String getComponent() {
		return mComponent;
	}
	
	

}
