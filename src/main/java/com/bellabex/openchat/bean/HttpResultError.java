/*
 * Pulls error text out of API JSON responses. getCommonError parses the body and picks the nested
 * result object, or the top level when there is none. getResultError then copies the two error
 * fields.
 */
package com.bellabex.openchat.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的错误信息
 */
public class HttpResultError {
    public String error;
    public String errorZhCN;

    /**
     * @param result 接口返回的 result 对象
     * @return 没有错误时为 null
     */
    public static HttpResultError getResultError(JSONObject result) {
        // Either key being present counts as an error, even with a JSON null value; a missing or
        // null field then becomes a Java null.
        if (!result.has("error") && !result.has("error_zh_CN")) {
            return null;
        }
        HttpResultError httpResultError = new HttpResultError();
        httpResultError.error = result.isNull("error") ? null : result.optString("error");
        httpResultError.errorZhCN = result.isNull("error_zh_CN") ? null : result.optString("error_zh_CN");
        return httpResultError;
    }

    /**
     * @param json 接口返回的结果，错误在其 result 对象或在顶层
     * @return 错误文字，优先中文；没有错误时为 null
     */
    public static String getCommonError(String json) {
        try {
            JSONObject js = new JSONObject(json);
            JSONObject result = js.optJSONObject("result");
            HttpResultError httpResultError = getResultError(result != null ? result : js);
            if (httpResultError != null) {
                // Example: a result with error "busy" and error_zh_CN "x" gives "x"; with only
                // error it gives "busy".
                return httpResultError.errorZhCN != null ? httpResultError.errorZhCN : httpResultError.error;
            }
        } catch (JSONException e) {
            // Invalid JSON is logged and reported as no error.
            e.printStackTrace();
        }
        return null;
    }
}
