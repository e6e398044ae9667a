/*
 * Turns JSON text into beans, lists, maps or a single string, optionally reading under a root key.
 * getObjectFromJson chooses the shape from objectType. For beans it builds a map with lowercased
 * keys through getDataFromJSONObj and hands it to ReflectUtils. Any exception is printed, and the
 * method then returns returnObject as it stood at the moment of failure. getJSONType looks only at
 * the first character, and checkIsJsonStr and jsonStrIsContainKey build on that check.
 */
package com.torvovo.cloudresume.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 *         
 */
public class JsonUtils{
	//单个对象
	public static final int SINGLE_OBJECT = 0;	
	//列表
	public static final int MULTY_OBJECT = 1;
	//存入map,map的结构是{key,object}
	public static final int GET_MAP_OBJECT = 2;
	//返回字符串
	public static final int GET_STRING = 3;
	
	/**
	 * Result of getJSONType, which decides from the first character alone.
	 */
	public enum JSON_TYPE {
		JSON_TYPE_OBJECT,JSON_TYPE_ARRAY, JSON_TYPE_ERROR
	}
	/**
	 * 根据传入的对象类型返回对应的数据
	 *@param jsonStr json字符串 {"resultCode":"0", "temp":[{
	 *"pushNo": 300, "pushTime": "08/04/2014 12:00:49",
	 *"msgContent": "&&&面职位", "msgTitile": "收到||面职位的邀请", "msgType": 4 }, ]
	 *@param returnObject 返回对象
	 *@param rootStr Root的Key
	 *@param objectType 返回对象的类型
	 *@return Object
	 */
	public static Object getObjectFromJson(String jsonStr,Object returnObject,String rootStr,int objectType){
		// Parse failures and missing keys are caught below, so the caller gets returnObject
		// unchanged, for example the template it passed in, rather than an exception.
		try {
			boolean hasRootStr = false;
			// A null or blank rootStr means the whole string is the payload. This applies only to
			// SINGLE_OBJECT and MULTY_OBJECT; the map case and the default case always use
			// rootStr.
			if(rootStr != null && !rootStr.trim().equals("")){
				hasRootStr = true;
			}
			switch(objectType){			
				case SINGLE_OBJECT:  { //如果是单个对象
					JSONObject dataObject = null;
					if(!hasRootStr){
						dataObject = new JSONObject(jsonStr);
					}else{
						JSONObject jsonObject = new JSONObject(jsonStr);
						// isNull is true both for a missing key and for an explicit JSON null. In
						// either case the method returns null instead of the template.
						if(jsonObject.isNull(rootStr)){
							returnObject = null;
						}else{
							dataObject = jsonObject.getJSONObject(rootStr);
						}
					}
					if(dataObject != null){
						Map<String, Object> datas= getDataFromJSONObj(dataObject);
						// The map passed in has lowercased keys, so a JSON key "pushNo" arrives
						// here as "pushno".
						returnObject  =  new ReflectUtils().getObjectByReflect(datas,returnObject);
					}
					break;
				}
				case MULTY_OBJECT : {//如果是列表
					JSONArray jsonArray = null;
					ArrayList<Object> returnList = new ArrayList<Object>();
					if(!hasRootStr){ //不需判断
						jsonArray = new JSONArray(jsonStr);
					}else{ //需判断
						JSONObject jsonObject = new JSONObject(jsonStr);
						if(jsonObject.isNull(rootStr)){
							// A null list here makes the method return null, because returnObject
							// is set to returnList afterwards.
							returnList = null;
						}else{
							jsonArray = jsonObject.getJSONArray(rootStr);
						}
					}
					if(jsonArray != null){
					    // If the template is null or a String, each element (string, number or
					    // nested JSON) is added to the list as it is.
					    for (int j=0; j < jsonArray.length(); j++) { 
					    	//List 内存列表为简单的 String 时?
							if(returnObject == null || returnObject.getClass() == String.class || returnObject.getClass().isPrimitive()){
								returnList.add(jsonArray.get(j));
							}else{
								//List 内存列表为 Object 时?
								Map<String, Object> params = getDataFromJSONObj(jsonArray.getJSONObject(j));
								// Each result becomes the template for the next element, so every
								// element is filled starting from whatever getObjectByReflect
								// returned for the previous one.
								returnObject = new ReflectUtils().getObjectByReflect(params,returnObject);
								returnList.add(returnObject);
							}
						}	
					}
					returnObject = returnList;
					break;
				}
				case GET_MAP_OBJECT : {
					JSONObject jsonObj  = new JSONObject(jsonStr);
					// This case always reads under rootStr, even when rootStr is blank.
					if(jsonObj.isNull(rootStr)){
						returnObject = null;
					}else{
						JSONObject objVal = jsonObj.getJSONObject(rootStr);
						Iterator<String> it = objVal.keys();
						Map<String,Object> returnDatasMap = new HashMap<String, Object>();
						while(it.hasNext()){
							String key = it.next();
							// With a null or String template, every value is stored as text.
							// Otherwise each value must be a JSON object, which is parsed
							// recursively as SINGLE_OBJECT. For example,
							// {"root":{"a":{..},"b":{..}}} gives a map with a and b each pointing
							// to a filled bean.
							if(returnObject == null || returnObject instanceof String){
								String stringVal = objVal.getString(key);
								returnDatasMap.put(key, stringVal);
							}else{
								Object val = getObjectFromJson(objVal.getJSONObject(key).toString(),returnObject, null, SINGLE_OBJECT);
								returnDatasMap.put(key, val);
							}
							
						}
						returnObject = returnDatasMap;
					}
					
					break;
				}
				// Handles GET_STRING and any unknown objectType. getString turns numbers into
				// text, so {"resultCode":0} yields "0". A missing key throws, is caught, and the
				// passed returnObject comes back instead.
				default :{
					JSONObject jsonObject = new JSONObject(jsonStr);
					String result = jsonObject.getString(rootStr);
					returnObject = result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	* @Title: getDataFromJSONObj
	* @Description: 将一个jsonObject转换为map
	* @param JSONObject object
	*/
	private static Map<String, Object> getDataFromJSONObj(JSONObject object)
	throws Exception {
		
	       Map<String, Object> datas= new HashMap<String, Object>();
	       Iterator<String> keys = object.keys();
	       while(keys.hasNext()){
	    	   String key = keys.next();
	    	   Object value = object.get(key);
	    	   // Keys that differ only in case collide here, and the one iterated last wins.
	    	   datas.put(key.toLowerCase(), value);
		}
		return datas;
	}

	/**
	 * 判断jsonStr中是否包含key这个键
	 * @param jsonStr ：reslutCode:0
	 * @param key : myKey
	 * @return
	 */
	public static boolean jsonStrIsContainKey(String jsonStr,String key){
		boolean isContainKey = false;
		JSON_TYPE type = getJSONType(jsonStr);
		// This only checks the first character. An array string passes the check, then fails in
		// new JSONObject, is caught, and the method returns false.
		if(type.ordinal()!=JSON_TYPE.JSON_TYPE_ERROR.ordinal()){
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObject!=null){
				// A key whose value is JSON null counts as not contained.
				if(!jsonObject.isNull(key)){
					isContainKey = true ;
				}
			}
		}
		return isContainKey;
	}
	/**
	 * 获取json字符串的类型JSON_TYPE
	 * @param str
	 * @return
	 */
	public static JSON_TYPE getJSONType(String str) {
        // A null or blank input is reported as JSON_TYPE_ERROR.
        if (str == null || str.trim().equals("")) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        // The string is not trimmed first, so " {..}" is ERROR. Only this character is checked, so
        // "{abc" counts as an object.
        final char[] strChar = str.substring(0, 1).toCharArray();
        final char firstChar = strChar[0];
        if (firstChar == '{') {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (firstChar == '[') {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        } else {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
    }
   /***
    * 判断返回数据字符串是否为Json字符串
    * @param jsonStr
    * @return
    */
    public static boolean checkIsJsonStr(String jsonStr){
    	boolean isJsonStr = true;
        JSON_TYPE jsonType = getJSONType(jsonStr);	
        // Returns true for both objects and arrays.
        if(jsonType.ordinal()==JSON_TYPE.JSON_TYPE_ERROR.ordinal()){
        	isJsonStr = false;
        }
        return isJsonStr;
    }

}
