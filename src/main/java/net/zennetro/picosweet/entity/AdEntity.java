package net.zennetro.picosweet.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEntity {
	String mView;									//!< "WebView"
	String mHtmlName;								//!< HTML File Name
	HashMap<String, String> mParams;				//!< Parameters

	public AdEntity(JSONObject i_jsonObj) {
		mView = "WebView";
		mHtmlName = "";
		mParams = new HashMap<String, String>();
		init (i_jsonObj);
	}

	/*!
	 * @fn AdEntity	AdEntity::create(JSONArray jsonArr)
	 * @brief parse and create json data
	 * @param [in] jsonArr JSONArray of ad information
	 * @return AdEntity, or null on failure
	 */
	public static AdEntity create(JSONArray jsonArr) {
		AdEntity result = null;

		try {
			int index = randomChoiceByWeight(jsonArr);
			JSONObject jsonObj = jsonArr.getJSONObject(index);
			result = new AdEntity(jsonObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/*!
	 * @fn static int randomChoiceByWeight(JSONArray jsonArr)
	 * @brief jsonに記述されたwehgitを元に乱数を生成し、その乱数に当てはまるindexを取得する
	 * 
	 * ＜例：配列サイズ3で重みがそれぞれ４、７、２＞
	 * 重み付きの乱数で範囲は０～１３まで
	 * 
	 *           0    4     11   13
	 * 重み(w)：   | 0 |  1  |  2  |
	 *            
	 * 出やすさ     ４/１３、７/１３、２/１３
	 */
	static public int randomChoiceByWeight(JSONArray jsonArr) {
		int totalWeight = totalWeight(jsonArr);

		int randomWeight = 0;
		if (0 < totalWeight) {
			randomWeight = new Random().nextInt(totalWeight);
		}

		return randomChoiceByWeight(jsonArr, randomWeight);
	}

	/*!
	 * @fn static int totalWeight(JSONArray jsonArr)
	 * @brief 総weightを取得する
	 */
	static public int totalWeight(JSONArray jsonArr) {
		int totalWeight = 0;
		try {
			for(int i = 0; i < jsonArr.length(); ++i){
				JSONObject jsonObj = jsonArr.getJSONObject(i);

				int weight = jsonObj.optInt("weight");
				if (0 <= weight) {
					totalWeight += weight;
				}
			}
		} catch(Exception ex) {
		}

		return totalWeight;
	}

	/*!
	 * @fn static int randomChoiceByWeight(JSONArray jsonArr, long randomWeight)
	 * @brief 生成乱数からjsonから取得したWeightをもとに該当インデックス取得
	 */
	static public int randomChoiceByWeight(JSONArray jsonArr, long randomWeight) {
		int amountWeight = 0;
		int index = -1;

		try {
			for(int i = 0; i < jsonArr.length(); ++i){
				JSONObject jsonObj = jsonArr.getJSONObject(i);

				int weight = jsonObj.optInt("weight");
				if (weight < 0) {
					weight = 0;
				}

				if (amountWeight <= randomWeight && randomWeight < (amountWeight + weight)) {
					index = i;
					break;
				}
				amountWeight += weight;
			}
		} catch(Exception ex) {
		}

		return index;
	}

	/*!
	 * @fn AdEntity::init(JSONObject i_jsonObj)
	 * @brief parse json data into this entity
	 * @param [in] i_jsonObj JSONObject of ad information
	 */
	public void init(JSONObject i_jsonObj) {
		try {
			if (i_jsonObj.has("view")) {
				mView = i_jsonObj.getString("view");
			}

			if (i_jsonObj.has("html_name")) {
				mHtmlName = i_jsonObj.getString("html_name");
			}

			if (i_jsonObj.has("params")) {
				JSONObject params = i_jsonObj.getJSONObject("params");
				Iterator<?> keys = params.keys();
				while( keys.hasNext() ){
					String key = (String)keys.next();
					String val = params.getString(key);
					mParams.put(key, val);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getView() {
		return mView;
	}

	public String getHtmlName() {
		return mHtmlName;
	}

	public String getParam(String i_key) {
		String val = "";
		if (mParams.containsKey(i_key)) {
			val = mParams.get(i_key);
		}
		return val;
	}

	public HashMap<String, String> getParams() {
		return mParams;
	}
}
