package com.lanrera.android.weblogger;

import android.support.annotation.Keep;

import okhttp3.Response;

/**
 * 网络日志监听
 */
@Keep
public interface WebLogListener {

	void onWebLogInit();

	/**
	 * 开启成功
	 * @param response
	 */
	void onWebLogOpenSuccess(Response response);

	/**
	 * 连接失败
	 * @param th
	 * @param response
	 */
	void onWebLogOpenFailed(Throwable th, Response response);

	void onWebLogClosed(int code, String reason);

	void onWebLogClosing(int code, String reason);

}
