/*
 * Sends the app's log output to a remote log tool by three routes: live lines over a WebSocket,
 * batch upload of local .txt log files, and a capped number of one-off error reports posted as a
 * form. One shared instance holds the URLs, the connection state and the cached formatting values.
 * init must run before any log line is formatted, because formatLog reads the package name from
 * the stored Context. A socket is open for logging only after openLogSocket sets socketOpened and
 * onOpen later stores the WebSocket. onLog then formats each line and sends it, until a close,
 * closing or failure callback clears both again.
 */
package com.lanrera.android.weblogger;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.logger.LogInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.IOUtil;

import okio.ByteString;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WebLogHandler implements LogHandler {

	/**
	 * Static, so it is shared by every client newHttpClient builds. Clients built before init runs
	 * do not carry it.
	 */
	private static Interceptor interceptor;

	/**
	 * Eagerly created singleton; the constructor is private, so getInstance is the only way to
	 * reach it.
	 */
	private static WebLogHandler instance = new WebLogHandler();

	private String webSocketUrl = "ws://logtool.example:9999/logger";
	private String logUploadUrl = "http://logtool.example:80/log/upload";
	private String logMistakeUrl = "http://logtool.example:80/system/logerror";


	private WebLogListener listener;
	private Context context;
	private OkHttpClient httpClient;
	/**
	 * True from openLogSocket until close, closing, failure or a connect exception. It is already
	 * true while the handshake is still pending.
	 */
	private boolean socketOpened;
	/**
	 * Assigned only in onOpen. While this is null, onLog drops every line even though socketOpened
	 * is true.
	 */
	private WebSocket webSocket;
	private Thread uploadThread;
	/**
	 * dateFormat, pid and packageName are filled lazily on first use in formatLog and then reused.
	 */
	private SimpleDateFormat dateFormat;
	private int pid;
	private String packageName;


	private WebLogHandler() {
	}

	/**
	 * 设置允许的次数
	 * @param count
	 */
	@Keep
	public void setWebLogCount(final int count) {
		// Zero is accepted and stops any further tempWebLog report.
		if (count < 0) {
			return;
		}
		webLogCount = count;
	}

	/**
	 * 设置WebSocket的地址
	 * @param webSocketUrl
	 */
	@Keep
	public void setWebSocketUrl(final String webSocketUrl) {
		if (!TextUtils.isEmpty(webSocketUrl)) {
			this.webSocketUrl = webSocketUrl;
		}
	}

	/**
	 * 设置日志上传地址
	 * @param logUploadUrl
	 */
	@Keep
	public void setLogUploadUrl(final String logUploadUrl) {
		if (!TextUtils.isEmpty(logUploadUrl)) {
			this.logUploadUrl = logUploadUrl;
		}
	}

	/**
	 * 设置上传日志出错的地址
	 * @param logMistakeUrl
	 */
	@Keep
	public void setLogMistakeUrl(final String logMistakeUrl) {
		if (!TextUtils.isEmpty(logMistakeUrl)) {
			this.logMistakeUrl = logMistakeUrl;
		}
	}

	@Override
	public void setLoggable(boolean loggable) {

	}

	@Keep
	public boolean isLoggable() {
		// Reports the requested state, not a confirmed connection.
		return socketOpened;
	}

	/**
	 * 初始化，只需要在第一次调用
	 * @param interceptor
	 * @param context
	 * @param listener
	 */
	@Keep
	public void init(final Interceptor interceptor, final Context context, final WebLogListener listener) {
		WebLogHandler.interceptor = interceptor;
		this.context = context;
		this.listener = listener;
		if (this.listener != null) {
			this.listener.onWebLogInit();
		}
	}

	/**
	 * 获取实例
	 * @return
	 */
	@Keep
	public static WebLogHandler getInstance() {
		return instance;
	}

	/**
	 * 开启网络日志的WebSocket,同时上传本地日志
	 * @param logDir 本地日志存储的位置
	 */
	@Keep
	public void openLogSocketAndUploadLogFile(final File logDir) {
		// The upload runs on its own thread, so connecting the socket does not wait for it.
		uploadLog(logDir);
		openLogSocket();
	}

	/**
	 * 上传日志
	 * @param logDir
	 */
	@Keep
	public void uploadLog(final File logDir) {
		startUpload(logDir);
	}

	/**
	 * 打开网络日志的WebSocket
	 */
	@Keep
	public void openLogSocket() {
		// The flag keeps a second call from starting another connection while one is still
		// pending.
		if (!socketOpened) {
			socketOpened = true;
			if (webSocket == null) {
				connectWebSocket();
			}
		}
	}


	//如果之前有上传中的任务，先中断它，再开始新的上传任务。
	private void startUpload(final File logDir) {
		// The field is replaced, so only the newest upload thread is tracked.
		if (uploadThread != null) {
			uploadThread.interrupt();
		}
		uploadThread = new UploadThread(logDir);
		uploadThread.start();
	}

	/**
	 * 停止并关闭网络日志的WebSocket
	 */
	@Keep
	public void closeLogSocket() {
		if (webSocket != null) {
			// 1000 is the WebSocket normal-closure status code.
			webSocket.close(1000, "close by user");
		} else {
			Logger.w("webSocket is null when close");
		}
		// Resetting here stops onLog from sending at once, without waiting for onClosed.
		resetSocket();
	}

	@Override
	@Keep
	public void onLog(int level, String tag, String msg, Throwable t) {
		if (socketOpened && webSocket != null) {
			sendLog(level, tag, msg, t);
		}
	}

	private void sendLog(int level, String tag, String msg, Throwable t) {
		String logText = formatLog(level, tag, msg, t);
		// Kept in a local because the socket callbacks can null the field between the check and
		// the send.
		WebSocket ws = webSocket;
		if (ws != null) {
			ws.send(logText);
		}
	}

	/**
	 * Builds a line of the form "MM-dd HH:mm:ss.SSS pid-tid/package level/tag: msg", a line
	 * separator, then the throwable text. For example, pid 1234 and tid 1240 appear as
	 * "1234-1240/".
	 */
	private String formatLog(int level, String tag, String msg, Throwable t) {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);
		}
		if (pid == 0) {
			pid = android.os.Process.myPid();
		}
		final int tid = android.os.Process.myTid();
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		LogInfo logInfo = new LogInfo(level, tag, msg, t);
		String time = dateFormat.format(new Date(logInfo.time));
		String levelName = logInfo.getLevelName();
		// Stays empty when t is null; otherwise it holds the message line followed by one stack
		// frame per line.
		String throwable = "";
		if (t != null) {
			StackTraceElement[] stackTrace = t.getStackTrace();
			if (stackTrace != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(t.getMessage()).append("\n");
				for (StackTraceElement ste : stackTrace) {
					sb.append(ste).append("\n");
				}
				throwable = sb.toString();
			}
		}
		return String.format(Locale.CHINA, "%s %s-%s/%s %s/%s: %s%n%s",
				time, pid, tid, packageName, levelName, tag, msg, throwable);
	}

	private void connectWebSocket() {
		try {
			Request request = new Request.Builder().url(webSocketUrl).build();
			WebSocketListener webSocketListener = new WebSocketListener() {
				@Override
				public void onOpen(WebSocket webSocket, Response response) {
					// The only place the field is set, so sending begins only once the handshake
					// succeeds.
					WebLogHandler.this.webSocket = webSocket;
					Logger.d("onOpen");
					if (listener != null) {
						listener.onWebLogOpenSuccess(response);
					}
				}

				@Override
				public void onMessage(WebSocket webSocket, String text) {

				}

				@Override
				public void onMessage(WebSocket webSocket, ByteString bytes) {

				}

				@Override
				public void onClosed(WebSocket webSocket, int code, String reason) {
					resetSocket();
					Logger.d("onClosed: code = " + code + ", reason = " + reason);
					if (listener != null) {
						listener.onWebLogClosed(code, reason);
					}
				}

				@Override
				public void onClosing(WebSocket webSocket, int code, String reason) {
					// Resetting already on closing stops sends as soon as the peer starts to
					// close.
					resetSocket();
					Logger.d("onClosing: code = " + code + ", reason = " + reason);
					if (listener != null) {
						listener.onWebLogClosing(code, reason);
					}
				}

				@Override
				public void onFailure(WebSocket webSocket, Throwable t, Response response) {
					Logger.w("onFailure", t);
					resetSocket();
					if (listener != null) {
						listener.onWebLogOpenFailed(t, response);
					}
				}
			};
			OkHttpClient okHttpClient = newHttpClient();
			okHttpClient.newWebSocket(request, webSocketListener);
			// Each connection builds its own client. Shutting down its dispatcher executor stops
			// it from taking further async calls.
			okHttpClient.dispatcher().executorService().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed URL makes Request.Builder throw. Clearing the flag lets a later
			// openLogSocket try again.
			resetSocket();
		}
	}

	private void resetSocket() {
		socketOpened = false;
		webSocket = null;
	}

	/**
	 * Remaining quota for tempWebLog, decremented once per report.
	 */
	private int webLogCount = 5;

	/**
	 * 这是一个网络请求，仅仅为了在网络日志打印一次日志
	 */
	@Keep
	public void tempWebLog(final String msg) {
		this.tempWebLog(msg, null);
	}

	@Keep
	public void tempWebLog(final Throwable t) {
		this.tempWebLog("", t);
	}

	@Keep
	public void tempWebLog(final String msg, final Throwable t) {
		// With the default of 5, five reports are posted and the sixth call only logs a warning.
		if (webLogCount <= 0) {
			Logger.w("网络日志打印次数已用尽");
			return;
		}
		webLogCount--;
		reportLogError(formatLog(Log.ERROR, "WebLogHandler", msg, t));
	}

	private void reportLogError(final String errorMsg) {
		// Created on first report and reused afterwards, so it keeps whatever interceptor was set
		// at that moment.
		if (httpClient == null) {
			httpClient = newHttpClient();
		}
		RequestBody formBody = new FormBody.Builder()
				.add("message", errorMsg)
				.build();
		Request request = new Request.Builder()
				.post(formBody)
				.url(logMistakeUrl)
				.build();
		// Sent asynchronously. The response is closed to release the connection, and failures are
		// ignored after the quota is already spent.
		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				response.close();
			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		});
	}

	/**
	 * 上传线程
	 */
	private class UploadThread extends Thread {
		private File logDir;

		UploadThread(final File logDir) {
			this.logDir = logDir;
		}

		@Override
		public void run() {
			// listFiles returns null when logDir is not a directory or cannot be read.
			File[] files = logDir.listFiles();
			if (files == null) {
				return;
			}
			OkHttpClient okHttpClient = newHttpClient();
			for (File log : files) {
				// Copies are named "upload" plus the original name, e.g. app.txt becomes
				// uploadapp.txt. The prefix check keeps later runs from uploading copies again.
				if (log != null && log.getName().endsWith(".txt") && !log.getName().startsWith("upload")) {
					String fileName = log.getName();
					String path = logDir.getAbsolutePath() + File.separator + "upload" + fileName;
					File file = new File(path);
					try {
						IOUtil.copy(log, file);
						// Returning here abandons every remaining file, not just this one.
						if (!file.exists()) {
							Logger.w("WebLogHandler", "uploadLogFile failed when copy file");
							return;
						}
						RequestBody fileBody = RequestBody.create(MediaType.parse("text/plain"), file);
						RequestBody url = new MultipartBody.Builder()
								.setType(MultipartBody.FORM)
								.addFormDataPart("file", "log" + System.currentTimeMillis(), fileBody)
								.build();
						Request request = new Request.Builder()
								.url(logUploadUrl)
								.post(url)
								.build();
						// Runs synchronously on this thread. The copy is deleted only after the
						// call returns without throwing, and the original file is never deleted.
						okHttpClient.newCall(request).execute().close();
						file.delete();
					} catch (Exception e) {
						Logger.w("WebLogHandler", e);
					}
				}
			}
		}
	}

	/**
	 * Each client gets 10-second connect, read and write timeouts.
	 */
	private OkHttpClient newHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(10000, TimeUnit.MILLISECONDS)
				.readTimeout(10000, TimeUnit.MILLISECONDS)
				.writeTimeout(10000, TimeUnit.MILLISECONDS);
		// OkHttp refuses a null interceptor, and none is given unless init passed one.
		if (interceptor != null) {
			builder.addInterceptor(interceptor);
		}
		return builder.build();
	}
}
