/*
 * Keeps one set of integration state in a lazily created singleton and exposes static entry points
 * that must run in order. init stores the app id and secret and records an init status code.
 * parseScheme clears the earlier data, then decrypts the incoming Intent's query parameter with
 * that secret and copies its fields into the shared AppData. getUserInfo and getPassMessage first
 * check the init status and then the parse status, and return an error object built from whichever
 * check fails. getUserInfo posts the request on its own thread and delivers its results through
 * the callback.
 */
package com.zalrevio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.callback.UserCallBack;
import com.zalrevio.entity.AppData;
import com.zalrevio.entity.Constant;
import com.zalrevio.util.JsonUtil;
import com.zalrevio.util.MysoftAesCrypt;
import com.zalrevio.util.NewHttpUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppIntegrate {

	/**
	 * Created on the first getInstance call; every static method reads and writes this one
	 * instance, so the AppData state is process-wide.
	 */
	private static AppIntegrate instance;
	
	/**
	 * Set by init whether or not validation passes, and later passed as the HTTP client context in
	 * getUserInfo.
	 */
	private Context context;

	private AppData appData = new AppData();
	
	private AppIntegrate (){}
	
	private static AppIntegrate getInstance (){
		
		// Locking on the class makes the null check and the creation atomic, so two concurrent
		// first calls still get the same instance.
		synchronized (AppIntegrate.class) {
			
			if (instance == null){
				
				instance = new AppIntegrate();
			}
			return instance;
		}
	}
	
	//初始化
	public static boolean init (Context context, String appId, String appSecret){
		
		boolean ret = true;
		
		getInstance().context = context;
		
		// Both values must be non-empty; if either is empty, both are stored as empty strings, the
		// status becomes -8001 and false is returned.
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)){

			getInstance().appData.setAppId(appId);
			getInstance().appData.setAppSecret(appSecret);
		}else{
			
			getInstance().appData.setAppId("");
			getInstance().appData.setAppSecret("");
			ret = false;
		}
		
		if (ret) {
			
			getInstance().appData.setInitStatusCode(10000001);
		}else{
			
			getInstance().appData.setInitStatusCode(-8001);
		}
		
		return ret;
	}
	
	//解析scheme信息
	public static int parseScheme (Intent intent){
		
		// Clearing first sets the parse status to -8002, so any early return or failed decryption
		// below leaves -8002 and no fields from an earlier scheme.
		clearAppData ();
		
		// Only the -8001 code set by a failed init stops parsing here; any other init status lets
		// it continue.
		if (getInstance().appData.getInitStatusCode() == -8001){
			
			return -8001;
		}
		
		if(intent != null) {
            Uri uri = intent.getData();
            if(uri != null) {
                String identify = uri.getHost();
                String actionPath = uri.getPath();
                //如果是调用自己的应用，则走流程，否则放弃
                if(Constant.SCHEME_HOST.equalsIgnoreCase(identify) && Constant.SCHEME_PATH.equalsIgnoreCase(actionPath)) {
                	
                	// Any Throwable from decryption or JSON parsing is only printed, so the parse
                	// status stays at -8002 from clearAppData.
                	try {
                		
                		// The key is the appSecret stored by init; the encrypted payload is the
                		// query parameter named by Constant.SCHEME_PARAM.
                		String paramStr = MysoftAesCrypt.decryptThrowEx(getInstance().appData.getAppSecret(), uri.getQueryParameter(Constant.SCHEME_PARAM));
                		
                		JSONObject param = new JSONObject(paramStr);
                		
                		// Missing keys fall back to "" or 0, while optJSONObject yields null when
                		// msg_info is absent or not an object.
                		getInstance().appData.setAppCode(param.optString("app_code",""));
                		getInstance().appData.setWzsUserId(param.optString("wzs_user_id",""));
                		getInstance().appData.setHost(param.optString("host", ""));
                		getInstance().appData.setOpenId(param.optString("open_id", ""));
                		getInstance().appData.setTenantId(param.optString("tenant_id", ""));
                		getInstance().appData.setTenantCode(param.optString("tenant_code", ""));
                		getInstance().appData.setTenantName(param.optString("tenant_name", ""));
                		getInstance().appData.setYzsVersionName(param.optString("yzs_version_name", ""));
                		getInstance().appData.setYzsBuildNo(param.optInt("yzs_build_no", 0));
                		getInstance().appData.setMsgInfo(param.optJSONObject("msg_info"));
                		getInstance().appData.setDeviceId(param.optString("device_id", ""));
                		
                		// Set only after every field is copied, so 10000002 means the whole
                		// payload was read.
                		getInstance().appData.setParseSchemeStatusCode(10000002);
                	} catch (Throwable e) {
                		e.printStackTrace();
                	}
                }
            }
        }
		
		// Yields -8002 when the intent, URI, host or path does not match, or when parsing failed.
		return getInstance().appData.getParseSchemeStatusCode();
	}
	
	//获取用户信息
	public static void getUserInfo (final UserCallBack userCallBack){
		
		// SyncHttpClient blocks the calling thread, so the work runs on a new thread, and the
		// callback is invoked on that worker thread rather than the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (getInstance().appData.getInitStatusCode() != 10000001) {
					
					if (userCallBack != null){
						
						JSONObject returnObject = JsonUtil.generateReturnObject(getInstance().appData.getInitStatusCode(), "初始化方法未调用或者调用失败");
						userCallBack.onResult(returnObject);
					}
					return;
				}
				
				if (getInstance().appData.getParseSchemeStatusCode() != 10000002) {
					
					if (userCallBack != null){
						
						JSONObject returnObject = JsonUtil.generateReturnObject(getInstance().appData.getParseSchemeStatusCode(), "解析scheme方法未调用或者解析失败");
						userCallBack.onResult(returnObject);
					}
					return;
				}

				// The access token travels in the URL query string, while the user fields go
				// encrypted in the request body.
				RequestParams params = new RequestParams();
				params.put("access_token", Constant.getAccessToken());
				
				JSONObject jsonParam = new JSONObject();
				try {
					jsonParam.put("wzs_user_id", getInstance().appData.getWzsUserId());
					jsonParam.put("app_code", getInstance().appData.getAppCode());
					jsonParam.put("platform", Constant.PLATFORM);
					jsonParam.put("version_name", getInstance().appData.getYzsVersionName());
					jsonParam.put("tenant_id", getInstance().appData.getTenantId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// encrypt is called without the app secret that parseScheme passed to decryption.
				String jsonParamStr = MysoftAesCrypt.encrypt(jsonParam.toString());
				
				StringEntity entity = null;
				try {
					entity = new StringEntity(jsonParamStr,"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				String url = Constant.getUrl(Constant.GET_THIRD_USER);
				
				SyncHttpClient httpClient = new SyncHttpClient();
				// getUrlWithQueryString with true URL-encodes the params and appends them to the
				// URL.
				httpClient.post(getInstance().context,AsyncHttpClient.getUrlWithQueryString(true,url,params), entity, "text/plain;charset=utf-8", new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						
						// A success callback with a status other than 200, or with an empty body,
						// reports the HTTP status as the code and the raw body as the message; for
						// example, 204 with an empty body gives code 204.
						if (statusCode != 200 || TextUtils.isEmpty(responseString)) {
							
							if (userCallBack != null) {
								
								JSONObject returnObject = JsonUtil.generateReturnObject(statusCode, responseString);
								
								userCallBack.onResult(returnObject);
							}
						}else{
							
							// preProcessResponse supplies the type, code, message and jsonObject
							// used below; only HTTP_ERROR_OK yields code 1 with the "user" object.
							NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
							if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
								
								if (userCallBack != null) {
									
									JSONObject returnObject = JsonUtil.generateReturnObject(1, "获取成功", baseResponse.jsonObject.optJSONObject("user"));
									userCallBack.onResult(returnObject);
								}
							}else{
								
								if (userCallBack != null) {
									
									JSONObject returnObject = JsonUtil.generateReturnObject(baseResponse.code, baseResponse.message);
									userCallBack.onResult(returnObject);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						
						// Failures report the handler's status code and the throwable's message.
						if (userCallBack != null) {
							
							JSONObject returnObject = JsonUtil.generateReturnObject(statusCode, throwable.getMessage());
							
							userCallBack.onResult(returnObject);
						}
					}
				});
			}
		}).start();
	}
	
	//获取scheme传递过来的消息信息
	public static JSONObject getPassMessage (){
		
		// Runs synchronously and makes no network call; the status checks are in the same order as
		// in getUserInfo.
		if (getInstance().appData.getInitStatusCode() != 10000001) {
			
			JSONObject returnObject = JsonUtil.generateReturnObject(getInstance().appData.getInitStatusCode(), "初始化方法未调用或者调用失败");
			
			return returnObject;
		}
		
		if (getInstance().appData.getParseSchemeStatusCode() != 10000002) {
			
			JSONObject returnObject = JsonUtil.generateReturnObject(getInstance().appData.getParseSchemeStatusCode(), "解析scheme方法未调用或者解析失败");
			
			return returnObject;
		}
		
		// The payload is the msg_info object from the scheme, or null if the scheme carried none.
		JSONObject returnObject = JsonUtil.generateReturnObject(1, "获取成功", getInstance().appData.getMsgInfo());
		
		return returnObject;
	}

	public static AppData getAppData() {
		
		// Hands out the shared instance itself, so a caller's changes are seen by every other
		// method.
		return getInstance().appData;
	}
	
	public static void clearAppData (){
		
		// appId, appSecret and the init status are left untouched, so parseScheme can run many
		// times after a single init.
		getInstance().appData.setAppCode("");
		getInstance().appData.setWzsUserId("");
		getInstance().appData.setHost("");
		getInstance().appData.setOpenId("");
		getInstance().appData.setTenantId("");
		getInstance().appData.setTenantCode("");
		getInstance().appData.setTenantName("");
		getInstance().appData.setYzsVersionName("");
		getInstance().appData.setYzsBuildNo(0);
		getInstance().appData.setMsgInfo(new JSONObject());
		getInstance().appData.setDeviceId("");
		
		getInstance().appData.setParseSchemeStatusCode(-8002);
	}
}
