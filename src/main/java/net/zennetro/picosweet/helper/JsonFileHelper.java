/*
 * Reads JSON text from the app's assets and turns it into template, sticker and short-URL
 * entities. readJsonFile feeds both the template-list parser and getDecoString. Two near-parallel
 * parsers split a template "code" string on pipes, commas, semicolons and colons into
 * JsonCodeEntity and JsonStickerInfoEntity objects: one handles every template in a file, the
 * other a single string. Bad input surfaces as JSONException or as unchecked index and
 * number-format exceptions, except in getDecoString, which only logs it.
 */
package net.zennetro.picosweet.helper;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import net.zennetro.picosweet.entity.JsonCodeEntity;
import net.zennetro.picosweet.entity.JsonFileEntity;
import net.zennetro.picosweet.entity.JsonPostResultEntity;
import net.zennetro.picosweet.entity.JsonStickerInfoEntity;
import net.zennetro.picosweet.entity.JsonTemplatesEntity;
import net.zennetro.picosweet.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/*!
 * @class JsonFileHelper
 * @brief JsonFileHelper
 * 
 * JsonFileHelper
 */
public class JsonFileHelper {
	private static final String TAG = "JsonFileHelper";

	/**
	 * Used only to reach the asset manager in readJsonFile.
	 */
	private Context         context;
	/**
	 * Each parseTemplateJson call replaces this with a new list once the JSON text itself parses,
	 * so a call that later throws leaves it empty or partly filled.
	 */
	public ArrayList<JsonTemplatesEntity> jsonTemplatesList;

	/*!
	 * @fn JsonFileHelper(Context context)
	 * @param [in] context Context
	 * @brief コンストラクタ
	 */	
	public JsonFileHelper(Context context) {
		this.context = context;
	}

	/*!
	 * @fn public String getJsonFileString(String jsonFilePath)
	 * @brief JsonFile読み込み
	 * @param [in] jsonFilePath String
	 * @return String
	 */
	public String getJsonFileString(String jsonFilePath)
	{		return readJsonFile(jsonFilePath);
	}	
	
	/*!
	 * @fn public ArrayList<JsonTemplatesEntity> getParseJsonString(String jsonString)
	 * @param [in] jsonString Json String
	 * @brief ParseJsonData
	 * @return ArrayList<JsonTemplatesEntity>
	 */	
	public ArrayList<JsonTemplatesEntity> getParseJsonString(String jsonString) 
								throws JSONException 
	{
		// The list is filled as a side effect and returned through the field, so caller and field
		// share one object until the next parse assigns a new list.
		parseTemplateJson (jsonString);	
		return jsonTemplatesList;
	}

	/*!
	 * @fn public JsonPostResultEntity  getParsePostResultJson(String jsonString)
	 * @param [in] jsonString Json String
	 * @brief ParseJsonData
	 * @return JsonPostResultEntity 
	 */	
	public JsonPostResultEntity  getParsePostResultJson(String jsonString)
	                    throws JSONException 
	{  	
		return parsePostResultJson (jsonString);
	}

	/*!
	 * @fn public JsonCodeEntity  getParseNewTemplateResult(String templateInfo)
	 * @param [in] String
	 * @brief 捜索したテンプレート情報をテンプレート管理用データにセットする
	 * @return JsonCodeEntity
	 */	
	public JsonCodeEntity  getParseNewTemplateResult(String templateInfo)
	{
		// Nothing is stored on the helper here, and malformed input fails with unchecked
		// exceptions, since none is declared.
		return parseNewTemplateResult (templateInfo);
	}

	/*!
	 * @fn private String readJsonFile(String jsonFilePath)
	 * @param [in] jsonFilePath String
	 * @brief JsonFileから読み込む
	 * @return String
	 */	
	private String readJsonFile(String jsonFilePath)
	{
		BufferedReader reader = null;
		String buf;
		AssetManager as = this.context.getResources().getAssets();
		StringBuilder sb = new StringBuilder();
		
		// Open or read errors are only logged: the text read so far is returned, which is empty
		// when the asset cannot be opened.
		try {
			// assets フォルダ内の指定ファイルを開く
			InputStream is = as.open(jsonFilePath);
			
			reader = new BufferedReader(new InputStreamReader(is));
			
			// 1行ずつ読み込み、Buffer に保持
			while ((buf = reader.readLine()) != null) {
				// readLine strips line endings, so a newline is put back after each line.
				sb.append(buf + "\n");
			}	
		}catch (IOException e) {
			Log.e(TAG, 
			      "getParseNewTemplateResult:" 
			      + e.toString());
		} finally {
			// Closing the reader also closes the asset stream; when opening failed the reader is
			// still null and nothing is closed.
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
				Log.e(TAG, 
				      "getParseNewTemplateResult:" 
				      + e.toString());
			}
		}
		return sb.toString();
	}
	
	/*!
	 * @fn void parseTemplateJson(String jsonString)
	 * @param [in] jsonString Json String
	 * @brief テンプレートJsonデータを読み込みjsonTemplatesListにセットする
	 */	
	private void parseTemplateJson(String jsonString)
	             throws JSONException
	{
		 // Throws JSONException for text that is not a JSON object, including the empty string
		 // readJsonFile returns on failure.
		 JSONObject          root                = new JSONObject(jsonString);
		 JsonFileEntity      jsonFileEntity      = new JsonFileEntity();
		 
	     jsonTemplatesList = new ArrayList<JsonTemplatesEntity>();

	     // type, purchase, dir and thumbDir must be present or get* throws, but they stay in the
	     // local entity; only the templates array is used below.
	     jsonFileEntity.type      = root.getString("type");
	     jsonFileEntity.purchase  = root.getBoolean("purchase");
	     jsonFileEntity.dir       = root.getString("dir");
	     jsonFileEntity.thumbDir  = root.getString("thumbDir");
	     jsonFileEntity.templates = root.getJSONArray("templates");
		
	     for (int i = 0; i < jsonFileEntity.templates.length(); i++) {
	     	jsonTemplatesList.add(i, new JsonTemplatesEntity());

	     	if (jsonFileEntity.templates.getJSONObject(i).equals(null)) {
	     		Log.w( TAG, 
	     		"jsonFileEntity.templates.getJSONObject("+ i +") is NULL");
	     	}

	     	// id, image, label and code are required in every template; one missing key aborts the
	     	// whole parse.
	     	jsonTemplatesList.get(i).id    = 
	     			jsonFileEntity.templates.getJSONObject(i).getString("id");
	     	jsonTemplatesList.get(i).image = 
	     			jsonFileEntity.templates.getJSONObject(i).getString("image");
	     	jsonTemplatesList.get(i).label = 
	     			jsonFileEntity.templates.getJSONObject(i).getString("label");
	     	jsonTemplatesList.get(i).code  = new ArrayList<JsonCodeEntity>();
            String codeString = jsonFileEntity.templates.getJSONObject(
                    i).getString("code");
	        // Fields are version, OS string, sticker list and optional background id:
	        // "v1|ios|s01;100:200;45;80:60;1:1;3|bg2" yields version 1, OS "ios", one sticker and
	        // background "bg2". String.split drops trailing empty fields, so "v1|ios|" gives only
	        // two.
	        String[] splitArrayPipe = codeString.split("\\|");

	        jsonTemplatesList.get(i).code.add(0, new JsonCodeEntity());
	        // Only the last character of field 0 is kept, so "v1" gives 1 and "v12" gives 2; a
	        // non-digit throws NumberFormatException.
	        jsonTemplatesList.get(i).code.get(0).versionNo = 
	        		Integer.parseInt(rightstring(splitArrayPipe[0], 1));
	        // Index 1 is read unchecked, so a code string without '|' throws
	        // ArrayIndexOutOfBoundsException.
	        jsonTemplatesList.get(i).code.get(0).osString = 
	        		splitArrayPipe[1];
	        jsonTemplatesList.get(i).code.get(0).backgroundId = 
	        		splitArrayPipe.length > 3 ? splitArrayPipe[3] : "";
	        jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList = 
	        		new ArrayList<JsonStickerInfoEntity>();
	        
	        // Without a third field the sticker list stays empty; an empty third field still
	        // splits into one empty entry, which then fails at index 1 below.
	        if (3 <= splitArrayPipe.length) {                
	            String[] splitArrayComma = splitArrayPipe[2].split(",");
	            
	            for (int j = 0; j < splitArrayComma.length; j++) {
	            	jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.add(
	            				j, new JsonStickerInfoEntity());
	                // Six semicolon fields: id; centerX:centerY; angle; width:height;
	                // widthRatio:heightRatio; filterId. "s01;100:200;45;80:60;1:1;3" gives center
	                // (100,200), angle 45, size 80x60, ratio 1:1 and filter 3; extra fields are
	                // ignored here.
	                String[] semiColonSplitString       = splitArrayComma[j].split(";");
	                String[] colonSplitStringCenter     = semiColonSplitString[1].split(":");
	                String[] colonSplitStringLength     = semiColonSplitString[3].split(":");
	                String[] colonSplitStringRatio      = semiColonSplitString[4].split(":");
	                
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).stickerId      = semiColonSplitString[0];
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).centerX        = Integer.parseInt(colonSplitStringCenter[0]);
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).centerY        = Integer.parseInt(colonSplitStringCenter[1]);
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).angle          = Integer.parseInt(semiColonSplitString[2]);
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).width          = Integer.parseInt(colonSplitStringLength[0]);
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).height         = Integer.parseInt(colonSplitStringLength[1]);
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).widthRatio     = Integer.parseInt(colonSplitStringRatio[0]);
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).heightRatio    = Integer.parseInt(colonSplitStringRatio[1]);
	                jsonTemplatesList.get(i).code.get(0).stickerInfoArrayList.
	                				get(j).filterId       = Integer.parseInt(semiColonSplitString[5]);
	            }
	        }
	    }
	}

	/*!
	 * @fn JsonPostResultEntity parsePostResultJson(String jsonString)
	 * @param [in] jsonString Json String
	 * @brief Shorten URLで捜索したURLを読み込みJsonPostResultEntityにセットする
	 * @return JsonPostResultEntity
	 */	
	private JsonPostResultEntity parsePostResultJson(String jsonString)
	              throws JSONException 
	     {
		// Any failure is rethrown, so a partly filled entity never reaches the caller.
		JsonPostResultEntity jsonPostResultEntity = new JsonPostResultEntity();

		try {
			// shortURL and longURL must both be present or getString throws JSONException, which
			// the catch passes on unchanged.
			JSONObject root = new JSONObject(jsonString);
		   // JSONObjectの詳細を取得
			jsonPostResultEntity.shortUrl = root.getString("shortURL");
			jsonPostResultEntity.longUrl  = root.getString("longURL");
		}
		catch (Exception e) {
			throw e;
		}
		return jsonPostResultEntity;
}
	/*!
	 * @fn JsonCodeEntity parseNewTemplateResult(String templateString)
	 * @param [in] String
	 * @brief Webから捜索したJsonデータを読み込みJsonCodeEntityにセットしstickerImageFilePathを追加()
	 * @return JsonCodeEntity
	 */	
	private JsonCodeEntity parseNewTemplateResult(String templateString)
	{
		Log.v( TAG, String.format( "templateString = %s", templateString  ) );
		// Same format as parseTemplateJson plus an optional seventh sticker field; the debug logs
		// below already index fields 0 and 1, so input without '|' fails there.
		String[] splitArrayPipe = templateString.split("\\|");
		
		Log.v( TAG, String.format( "splitArrayPipe 0 = %s", splitArrayPipe[0]  ) );
		Log.v( TAG, String.format( "rightstring splitArrayPipe 0 = %s", rightstring(splitArrayPipe[0], 1) ) );
		Log.v( TAG, String.format( "splitArrayPipe 1 = %s", splitArrayPipe[1]  ) );

		JsonCodeEntity jsonCodeEntity = new JsonCodeEntity();		
	    jsonCodeEntity.versionNo = Integer.parseInt(rightstring(splitArrayPipe[0], 1));
        jsonCodeEntity.osString  = splitArrayPipe[1];
        // A missing fourth field is caught and becomes an empty background id, matching the length
        // check in parseTemplateJson.
        try {
        	Log.v( TAG, String.format( "splitArrayPipe 3 = %s", splitArrayPipe[3]) );
		    jsonCodeEntity.backgroundId  = splitArrayPipe[3];
		} catch(ArrayIndexOutOfBoundsException e) {
			Log.v( TAG, "parseNewTemplateResult:" + e.toString() );
			jsonCodeEntity.backgroundId  = "";
		}
		jsonCodeEntity.stickerInfoArrayList = 
						new ArrayList<JsonStickerInfoEntity>();
 
		if (3 <= splitArrayPipe.length) {                
            String[] splitArrayComma = splitArrayPipe[2].split(",");
            Log.v( TAG, String.format( "splitArrayComma size = %d", splitArrayComma.length  ) );
            for (int j = 0; j < splitArrayComma.length; j++) {
            	jsonCodeEntity.stickerInfoArrayList.add(
            								j, new JsonStickerInfoEntity());
                String[] semiColonSplitString   = splitArrayComma[j].split(";");
                String[] colonSplitStringCenter = semiColonSplitString[1].split(":");
                String[] colonSplitStringLength = semiColonSplitString[3].split(":");
                String[] colonSplitStringRatio  = semiColonSplitString[4].split(":");
                
                jsonCodeEntity.stickerInfoArrayList.get(j).stickerId      = semiColonSplitString[0];
                jsonCodeEntity.stickerInfoArrayList.get(j).centerX        = Integer.parseInt(colonSplitStringCenter[0]);
                jsonCodeEntity.stickerInfoArrayList.get(j).centerY        = Integer.parseInt(colonSplitStringCenter[1]);
                jsonCodeEntity.stickerInfoArrayList.get(j).angle          = Integer.parseInt(semiColonSplitString[2]);
                jsonCodeEntity.stickerInfoArrayList.get(j).width          = Integer.parseInt(colonSplitStringLength[0]);
                jsonCodeEntity.stickerInfoArrayList.get(j).height         = Integer.parseInt(colonSplitStringLength[1]);
                jsonCodeEntity.stickerInfoArrayList.get(j).widthRatio     = Integer.parseInt(colonSplitStringRatio[0]);
                jsonCodeEntity.stickerInfoArrayList.get(j).heightRatio    = Integer.parseInt(colonSplitStringRatio[1]);
                jsonCodeEntity.stickerInfoArrayList.get(j).filterId       = Integer.parseInt(semiColonSplitString[5]);
                // A seventh field is a URL-encoded image path decoded as UTF-8, so "%2Fa%20b.png"
                // becomes "/a b.png"; without it mImageFilePath stays null.
                if (7 <= semiColonSplitString.length) {
                    try {
						jsonCodeEntity.stickerInfoArrayList.get(j).mImageFilePath  = 
								URLDecoder.decode(semiColonSplitString[6], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }
                
                Log.v( TAG, String.format( "stickerId = %s", jsonCodeEntity.stickerInfoArrayList.get(j).stickerId  ) );
                Log.v( TAG, String.format( "centerX = %d", jsonCodeEntity.stickerInfoArrayList.get(j).centerX  ) );
                Log.v( TAG, String.format( "centerY = %d", jsonCodeEntity.stickerInfoArrayList.get(j).centerY  ) );
                Log.v( TAG, String.format( "angle = %d", jsonCodeEntity.stickerInfoArrayList.get(j).angle  ) );
                Log.v( TAG, String.format( "width = %d", jsonCodeEntity.stickerInfoArrayList.get(j).width  ) );
                Log.v( TAG, String.format( "height = %d", jsonCodeEntity.stickerInfoArrayList.get(j).height  ) );
                Log.v( TAG, String.format( "mImageFilePath = %s", jsonCodeEntity.stickerInfoArrayList.get(j).mImageFilePath  ) );
               
            }
        }
		return jsonCodeEntity;
	}
	
	/*!
	 * @fn  static String rightstring(String value, int length)
	 * @param [in] value  String
	 * @param [in] length String長さ
	 * @brief 右文字列取得
	 * @return String
	 */	
	public static String rightstring(String value, int length) {
		// Returns the last length characters when the string is long enough, so ("v1", 1) gives
		// "1"; otherwise it drops only the first character. Exceptions are swallowed: null comes
		// back null, and "" comes back "" because substring(1) throws.
		try {
            if (value.length() >= length) {
                value = value.substring(value.length() - length);
            }else {
            	value =  value.substring(1);
            }
		} catch (Exception e) {
		}
	    return value;
	}

	/*!
	 * @fn String getDecoString(String i_json_path, String i_template_id)
	 * @brief テンプレートIDに対するデコってストリングを返す
	 * @param [in] i_json_path String
	 * @param [in] i_template_id String
	 * @return String
	 */	
	public String getDecoString(String i_json_path, String i_template_id) {		
		// Stays empty when the file is missing, is not a JSON object, lacks a templates array, or
		// no id matches; every such error is only logged.
		String deco = "";
		try {
			String contents = readJsonFile( i_json_path );
		
			JSONObject root = new JSONObject( contents );
			// The first template whose id matches wins, and its code string is returned raw in the
			// pipe-separated format the parsers above read.
			for (int i = 0; i < root.getJSONArray("templates").length(); i++) {
				// IDが一致すればDecoNameを取得し break
				if ( root.getJSONArray("templates").getJSONObject(i).getString("id").equals( i_template_id ) ) {
					deco = root.getJSONArray("templates").getJSONObject(i).getString("code");
					break;
				}
			}
		} catch( Exception e ) {
			Log.e(TAG, "getDeco" + e.toString());
		}
		
		return deco;
	}
}
