/*
 * Keeps the user's push settings in the static pushInfo, loaded first from the local store and
 * then refreshed from the server. Cancelling push and setting the allowed push time window each
 * call the server. On a "200" code, both update the same record in UserCommonStoreTbl before
 * reporting the outcome to the optional listener. All server replies arrive through HttpCallback,
 * so pushInfo may change after these methods return.
 */
package com.bellabex.openchat.core.chat.push;

import android.util.Log;

import com.bellabex.openchat.api.Observers;
import com.bellabex.openchat.bean.PushInfo;
import com.bellabex.openchat.db.tables.UserCommonStoreTbl;

import java.util.List;

import matrix.sdk.WeimiInstance;
import matrix.sdk.countly.OpenUDID_manager;
import matrix.sdk.util.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {
	public static String TAG = PushUtil.class.getSimpleName();
	/**
	 * Shared by every callback here; it may be null until the store or the server supplies a
	 * record.
	 */
	public static PushInfo pushInfo;

	/**
	 * The cached copy is set synchronously so readers have a value at once; the server request
	 * replaces it later, and only on success.
	 */
	public static void initPushInfo() {
		initPushInfoFromDbCache();
		initPushInfoFromServer();
	}

	private static void initPushInfoFromDbCache() {
		pushInfo = UserCommonStoreTbl.getInstance().getPushInfo();
	}

	private static void initPushInfoFromServer() {
		WeimiInstance.getInstance().shortPushShowUser(new HttpCallback() {

			@Override
			public void onResponseHistory(List result) {
			}

			@Override
			public void onResponse(String result) {
				Log.e("pushinfo", result);
				if (result != null) {
					try {
						JSONObject js = new JSONObject(result);
						String codeStr = js.optString("code", null);
						// A code other than "200", or a missing code, leaves the cached pushInfo
						// unchanged; onError does nothing, so transport failures leave it
						// unchanged too.
						if (codeStr != null && codeStr.equals("200")) {
							pushInfo = PushInfo.getPushInfo(js.optJSONObject(
									"msg").toString());
							UserCommonStoreTbl.getInstance().replacePushInfo(
									pushInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Exception error) {

			}
		}, 120);
	}

	public static void cancelPush(final Observers.HandleListener handleListener) {
		WeimiInstance.getInstance().shortPushCancel(new HttpCallback() {

			@Override
			public void onResponse(String result) {
				// The listener gets true only when the reply parses and carries code "200"; parse
				// failures report false.
				boolean success = false;
				try {
					JSONObject js = new JSONObject(result);
					String codeStr = js.optString("code", null);
					if (codeStr != null && codeStr.equals("200")) {
						if (pushInfo != null) {
							pushInfo.setDevice_token(null);
							UserCommonStoreTbl.getInstance().replacePushInfo(
									pushInfo);
						} else {
							// This local PushInfo shadows the static field, so the static pushInfo
							// stays null until the server refresh below sets it.
							PushInfo pushInfo = new PushInfo();
							pushInfo.setDevice_token(null);
							UserCommonStoreTbl.getInstance().replacePushInfo(
									pushInfo);
							initPushInfoFromServer();
						}
						success = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (handleListener != null) {
					handleListener.result(success, null);
				}
			}

			@Override
			public void onResponseHistory(List result) {

			}

			@Override
			public void onError(Exception error) {
				if (handleListener != null) {
					handleListener.result(false, null);
				}
			}
		}, 120);
	}

	public static void setPushTime(final int startTime, final int endTime,
			final Observers.HandleListener handleListener) {
		// The window bounds are sent as decimal strings, so 8 and 22 become "8" and "22".
		WeimiInstance.getInstance().shortPushCreate(startTime + "",
				endTime + "", new HttpCallback() {

					@Override
					public void onResponse(String result) {
						boolean success = false;
						try {
							JSONObject js = new JSONObject(result);
							String codeStr = js.optString("code", null);
							if (codeStr != null && codeStr.equals("200")) {
								if (pushInfo != null) {
									pushInfo.setStart_time(startTime);
									pushInfo.setEnd_time(endTime);
									// The stored device token is "android-" followed by the
									// OpenUDID.
									pushInfo.setDevice_token("android-"
											+ OpenUDID_manager.getOpenUDID());
									UserCommonStoreTbl.getInstance()
											.replacePushInfo(pushInfo);
								} else {
									// As in cancelPush, this local shadows the static, so only the
									// store receives this record and the static field is filled
									// later by the refresh.
									PushInfo pushInfo = new PushInfo();
									pushInfo.setStart_time(startTime);
									pushInfo.setEnd_time(endTime);
									pushInfo.setDevice_token("android-"
											+ OpenUDID_manager.getOpenUDID());
									UserCommonStoreTbl.getInstance()
											.replacePushInfo(pushInfo);
									initPushInfoFromServer();
								}
								success = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (handleListener != null) {
							handleListener.result(success, null);
						}
					}

					@Override
					public void onResponseHistory(List result) {

					}

					@Override
					public void onError(Exception error) {
						// Transport errors report false without touching pushInfo or the store.
						if (handleListener != null) {
							handleListener.result(false, null);
						}
					}
				}, 120);
	}
}
