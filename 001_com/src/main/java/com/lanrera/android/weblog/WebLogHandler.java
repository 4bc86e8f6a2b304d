/*
 * Streams formatted log records to a server over a web socket and uploads finished .txt log files
 * from a directory by HTTP multipart POST on a background thread. init supplies the Context, an
 * optional interceptor and a callback. connect marks the handler connected and opens the socket,
 * whose listener stores it on open and clears state on closing, close or failure. println sends
 * only while connected and after the socket has opened, so earlier records are dropped.
 */
package com.lanrera.android.weblog;

import android.content.Context;
import android.os.Process;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import com.lanrera.android.log.LogRecord;
import com.lanrera.android.log.LogSink;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.IOUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WebLogHandler implements LogSink {
	private static WebLogHandler instance = new WebLogHandler();
	private WebSocket webSocket;
	private Context context;
	/**
	 * The http scheme of the server base becomes ws and "logger" is appended; a base starting with
	 * https becomes wss.
	 */
	private String logUrl = System.getProperty("zx.server", "http://weblog.example:9999/").replaceFirst("^http", "ws") + "logger";
	private String uploadUrl = System.getProperty("zx.server", "http://weblog.example:80/") + "log/upload";
	private String errorUrl = "http://weblog.example:80/system/logerror";
	private boolean connected;
	private SimpleDateFormat dateFormat;
	private String packageName;
	private int pid;
	/**
	 * Static although set through init; createClient adds it to every client built afterwards, for
	 * uploads and the socket alike.
	 */
	private static Interceptor httpClient;
	private int maxRetries = 5;
	private WebLogCallback callback;
	private Thread uploadThread;

	private WebLogHandler() {

	}

	/**
	 * formatRecord dereferences context, so init must run before records are sent; onReady fires
	 * synchronously on the calling thread.
	 */
	public void init(Interceptor httpClient,Context context, WebLogCallback callback) {
		this.httpClient = httpClient;
		this.context = context;
		this.callback = callback;
		if (this.callback != null) {
			this.callback.onReady();
		}
	}

	public static WebLogHandler getInstance() {
	    return instance;
    }
	
	public void start(final File logDir) {
		uploadLogFiles(logDir);
		connect();
	}

	public void uploadLogFiles(final File logDir) {
		startUploadThread(logDir);
	}
	
	/**
	 * connected is set before the socket exists; webSocket stays null until onOpen, and any reset
	 * clears connected so a later connect opens a new socket.
	 */
	public void connect() {
		if (!connected) {
			connected = true;
			if (webSocket == null) {
				openSocket();
			}
		}
	}

	private class UploadThread extends Thread {
		private File logDir;
		UploadThread(File dir) {
			logDir = dir;
		}
		@Override
		public void run() {
			File[] files = logDir.listFiles();
			if (files == null) {
				return;
			}
			OkHttpClient client = createClient();
			for (File f : files) {
				if (f == null || !f.getName().endsWith(".txt") || f.getName().startsWith("upload")) {
					continue;
				}
				String fname = f.getName();
				// Example: app.txt is handed to IOUtil.replaceFile with target uploadapp.txt; that
				// prefix is also what the filter above uses to skip files.
				String path = logDir.getAbsolutePath() + File.separator + "upload" + fname;
				File newFile = new File(path);
				try {
					IOUtil.replaceFile(f, newFile);
					// If the target does not exist after the copy, the whole pass stops and the
					// remaining files wait for a later run.
					if (!newFile.exists()) {
						Logger2.warn("WebLogHandler", "uploadLogFile failed when copy file");
						return;
					}
					RequestBody body = RequestBody.create(MediaType.parse("text/plain"), newFile);

					MultipartBody multipartBody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("file", "log" + System.currentTimeMillis(), body)
							.build();

					Request request = new Request.Builder().url(uploadUrl)
							.post(multipartBody)
							.build();
					
					// The response is closed unread to free the connection, and the file is
					// deleted whatever status code came back.
					client.newCall(request).execute().close();

					newFile.delete();
				}  catch (Exception e) {
					Logger2.logWarn("WebLogHandler", e);
				}
			}
		}
	}

	private void startUploadThread(File logDir) {
		if (uploadThread != null) {
			uploadThread.interrupt();
		}
		uploadThread = new UploadThread(logDir);
		uploadThread.start();
	}
	
	public void close() {
		if (webSocket != null) {
			// Code 1000 is the normal closure status; reset below runs at once, so println stops
			// sending before onClosed arrives.
			webSocket.close(1000, "close by user");
		} else {
		    Logger2.logWarn("webSocket is null when close");
		}
		reset();
	}

	@Override
	public void println(int priority, String tag, String message, Throwable t) {
		if (!connected || webSocket == null) return;
		writeRecord(priority, tag, message, t);
	}

	private void writeRecord(int priority, String tag, String message, Throwable t) {
		String record = formatRecord(priority, tag, message, t);
		// The field is read once into a local so that a reset from a listener thread between the
		// check and the send cannot leave a null receiver.
		WebSocket ws = webSocket;
		if (ws != null) ws.send(record);
	}

	private String formatRecord(int priority, String tag, String message, Throwable t) {
        if (dateFormat == null) dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);
        // The pid, package name and date format are computed once and reused, while the thread id
        // is read for every record.
        if (pid == 0) pid = Process.myPid();
        int tid = Process.myTid();
        if (packageName == null) packageName = context.getPackageName();

        LogRecord record = new LogRecord(priority, tag, message, t);
        String timestamp = dateFormat.format(new Date(record.timestamp));
        String level = record.getLevelName();
        String stackTrace = "";
        if (t != null) {
            StackTraceElement[] elements = t.getStackTrace();
            if (elements != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(t.getMessage()).append("\n");
                for (StackTraceElement element : elements) {
                    sb.append(element).append("\n");
                }
                stackTrace = sb.toString();
            }
        }
		// Layout: timestamp, pid-tid/package, level/tag: message, a line break, then the exception
		// message and one stack frame per line, or nothing when t is null.
		return String.format(Locale.CHINA, "%s %s-%s/%s %s/%s: %s%n%s",
                timestamp, pid, tid, packageName, level, tag, message, stackTrace);
	}

	private void openSocket() {
		try {
			Request request = new Request.Builder()
					.url(logUrl)
					.build();
			WebSocketListener listener = new WebSocketListener() {
				@Override
				public void onMessage(WebSocket webSocket, String text) {
				}

				@Override
				public void onMessage(WebSocket webSocket, ByteString bytes) {
				}

				@Override
				public void onClosed(WebSocket webSocket, int code, String reason) {
					reset();
					Logger2.logDebug("onClosed: code = " + code + ", reason = " + reason);
					if (callback != null) {
						callback.onClosed(code, reason);
					}
				}

				@Override
				public void onClosing(WebSocket webSocket, int code, String reason) {
					reset();
					Logger2.logDebug("onClosing: code = " + code + ", reason = " + reason);
					if (callback != null) {
						callback.onClosing(code, reason);
					}
				}

				@Override
				public void onFailure(WebSocket webSocket, Throwable t, Response response) {
					Logger2.logWarn("onFailure", t);
					reset();
					if (callback != null) {
						callback.onFailure(t, response);
					}
				}

				@Override
				public void onOpen(WebSocket webSocket, Response response) {
					// Only here does the handler gain a socket, which is what println waits for.
					WebLogHandler.this.webSocket = webSocket;
					Logger2.logDebug("onOpen");
					if (callback != null) {
						callback.onOpen(response);
					}
				}
			};

			OkHttpClient client = createClient();
			client.newWebSocket(request, listener);
			
			// Shutting down the dispatcher's executor lets work already queued finish but makes
			// this client refuse new asynchronous calls; the client exists only for this socket.
			client.dispatcher().executorService().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building the request, such as an unparsable URL, clears connected so
			// a later connect can try again.
			reset();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {

	}

	private void reset() {
		connected = false;
		webSocket = null;
	}

	
	private OkHttpClient createClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS);
		// OkHttp refuses a null interceptor, and none is given unless init passed one.
		if (httpClient != null) builder.addInterceptor(httpClient);
		return builder.build();
	}
}
