/*
 * Turns the server's JSON text into values. Every reply goes through parse, so an error object
 * becomes a HiDataException before any Result field is read.
 */
package com.evtavio.mobile.data;

import com.evtavio.mobile.entities.UserInfoVo;
import com.evtavio.mobile.exceptions.HiDataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的数据：成功时为 {"Result":...}，出错时为 {"ErrorCode":..,"Message":".."}
 */
public class DataParser {

    private static JSONObject parse(String content) throws HiDataException, JSONException {
        JSONObject json = new JSONObject(content);
        // The presence of ErrorCode alone decides failure. A missing Message becomes an empty
        // string through optString.
        if (json.has("ErrorCode"))
            throw new HiDataException(json.getInt("ErrorCode"), json.optString("Message"));
        return json;
    }

    public static UserInfoVo getUserInfo(String content) throws HiDataException, JSONException {
        // Throws JSONException if Result is absent or not an object, or if either field is
        // missing.
        JSONObject result = parse(content).getJSONObject("Result");
        UserInfoVo user = new UserInfoVo();
        user.UserName = result.getString("UserName");
        user.SessionToken = result.getString("SessionToken");
        return user;
    }

    public static boolean getSendPhoneValidateCodeResult(String content) throws HiDataException, JSONException {
        // Throws JSONException if Result is absent or cannot be read as a boolean.
        return parse(content).getBoolean("Result");
    }
}
