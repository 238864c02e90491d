package net.zennetro.picosweet.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import net.zennetro.picosweet.container.Singleton;

/*!
 * @class DevicesHelper
 * @brief DevicesHelper
 */
public class DevicesHelper implements Singleton {
	private int deviceWidth;
	private int deviceHeight;

	/// ベースとなっているIPHONEの横幅
	private final int IPHONE_DEVICE_WIDTH = 640;

	// インスタンス
	static DevicesHelper mInstance = null;

	/*!
	 * @fn DevicesHelper(Context context)
	 * @param [in] context Context
	 * @brief コンストラクタ
	 */	
	public DevicesHelper(Context context) {

		//ディスプレイのサイズを取得
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		deviceHeight = metrics.heightPixels;
		deviceWidth  = metrics.widthPixels;
	}

	// DevicesHelperのインスタンスを生成
	public static DevicesHelper createInstance(Context i_context){
		if( mInstance == null ){
			mInstance = new DevicesHelper(i_context);
		}
		return mInstance;
	}

	// DevicesHelperのインスタンスを取得
	public static DevicesHelper getInstance(){
		return mInstance;
	}	
	
	/*!
	 * @fn  int getDeviceHeight()
	 * @brief 端末Height
	 */	
	public int getDeviceHeight(){
		return deviceHeight;
	}
	/*!
	 * @fn  int getDeviceWidth()
	 * @brief 端末Width
	 */		
	public int getDeviceWidth(){
		return deviceWidth;
	}
	
	/*!
	 * @fn  double getDeviceRatioCompToIphone()
	 * @brief 端末対ベース IPHONEの倍率
	 */	
	public double getDeviceRatioCompToIphone(){
		return (double) deviceWidth / IPHONE_DEVICE_WIDTH;
	}

    /*!
	 * @fn  float getDeviceRatioCompToIphonef()
	 * @brief 端末対ベース IPHONEの倍率
	 * @return Float
	 */	
	public float getDeviceRatioCompToIphonef(){
		return (float) deviceWidth / IPHONE_DEVICE_WIDTH;
	}	

}
