/*
 * Wraps one shared AsyncHttpClient for posting requests and turns the server's JSON reply into a
 * BASE_RESPONSE. A reply is judged in two layers: a top-level success field for the framework, and
 * a code field inside the data object for the business result. preProcessResponse maps each
 * outcome to one HTTP_ERROR_TYPE. The client is created with URL encoding turned off.
 */
package com.zalrevio.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求统一封装类
 */
public class NewHttpUtil {
    private final static String TAG = "NewHttpUtil";
    /**
     * volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    private volatile static NewHttpUtil mInstance = null;
    public AsyncHttpClient mClient;

    public enum HTTP_ERROR_TYPE {
        HTTP_ERROR_OK, // 成功访问业务服务器，并且业务也成功
        HTTP_ERROR_FRAMEWORK, // 框架工作异常，success字段不为1
        HTTP_ERROR_BUSSINESS, // 框架正常，但业务不成功或没有data字段
        HTTP_ERROR_JSON_INVAILD  // 访问业务服务器得到的JSON格式有问题，导致解析失败
    }

    public static class BASE_RESPONSE {
        public HTTP_ERROR_TYPE type; // 错误类型
        public String message; // 该业务的message
        public JSONObject jsonObject; // 如果成功的话，该字段包含该Post的Data字段
        public int code; // 业务返回码，未返回时为0
    }

    private NewHttpUtil() {
        mClient = new AsyncHttpClient();
        // 关闭URL自动编码
        mClient.setURLEncodingEnabled(false);
    }

    /**
     * 获取HttpUtil实例，单例方式
     *
     * @return HttpUtil实例
     */
    public static NewHttpUtil getInstance() {
        // Fast path without locking. The second null check inside the lock stops two threads that
        // both saw null from creating two clients.
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (NewHttpUtil.class) {
            if (mInstance == null) {
                mInstance = new NewHttpUtil();
            }
            return mInstance;
        }
    }

    /**
     * 资源销毁
     */
    public static void destroy() {
        // Only drops the reference. The next getInstance builds a new client, while callers that
        // kept the old instance go on using it.
        mInstance = null;
    }

    /**
     * 进行Post提交，必须有context
     *
     * @param context         请求执行所处的context
     * @param url             服务器地址
     * @param requestParams   请求参数
     * @param entity          表示post数据的entity
     * @param responseHandler 结果回调
     */
    public void post(Context context, String url, RequestParams requestParams,
                     HttpEntity entity,
                     TextHttpResponseHandler responseHandler) {
        // The params become the URL's query string and the entity is the body, sent with the
        // content type text/plain UTF-8.
        mClient.post(context, AsyncHttpClient.getUrlWithQueryString(true, url,
                        requestParams), entity, "text/plain;charset=utf-8",
                responseHandler);
    }

    /**
     * 预处理Response,返回对应的JSONObject或者错误码以及错误描述
     *
     * @param httpResponseString 初始的http response字符串
     * @return BASE_RESPONSE对象, jsonObject非null则成功，其内容为data字段
     */
    public static BASE_RESPONSE preProcessResponse(String httpResponseString) {
        // code stays 0, and message and jsonObject stay null, unless they are set below.
        BASE_RESPONSE baseResponse = new BASE_RESPONSE();
        try {
            JSONObject serverReturn = new JSONObject(
                    httpResponseString);
            // success字段表示框架是否工作正常
            int success = serverReturn.optInt("success");

            // A missing or non-numeric success field reads as 0 and counts as a framework error.
            // Examples: {"success":1,"data":{"code":1,"message":"ok"}} gives OK with jsonObject
            // set to data. {"success":1,"data":{"code":2}} gives BUSSINESS, code 2, message "".
            // {"success":0,"data":"down"} gives FRAMEWORK with message "down".
            if (success == 1) {
                // 框架工作正常
                JSONObject data = serverReturn
                        .optJSONObject("data");
                baseResponse.type = HTTP_ERROR_TYPE.HTTP_ERROR_OK;
                // A data value that is not a JSON object also comes back null here, so it is
                // treated as a business error with code 0.
                if (null != data) {
                    baseResponse.code = data.optInt("code");
                    baseResponse.message = StringUtils.optString(data,
                            "message");
                    if (baseResponse.code == 1) {
                        // 业务正常工作
                        baseResponse.jsonObject = data;
                    } else {
                        baseResponse.type = HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS;
                    }
                } else {
                    baseResponse.type = HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS;
                }
            } else {
                // 框架工作异常
                baseResponse.type = HTTP_ERROR_TYPE.HTTP_ERROR_FRAMEWORK;
                // On a framework error the text is read from data as a string, not from a message
                // field.
                baseResponse.message = StringUtils.optString(serverReturn,
                        "data");
            }
        } catch (JSONException e) {
            baseResponse.type = HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD;
        } catch (Exception e) {
            baseResponse.type = HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD;
        }

        return baseResponse;
    }
}
