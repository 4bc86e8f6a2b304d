package com.lanrera.android.weblog;

import android.content.Context;
import android.os.Process;

import b.aa;
import b.ab;
import b.ac;
import b.ag;
import b.ah;
import b.u;
import b.v;
import b.w;
import b.x;

import c.f;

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
	private ag webSocket;
	private Context context;
	private String logUrl = System.getProperty("zx.server", "http://weblog.example:9999/").replaceFirst("^http", "ws") + "logger";
	private String uploadUrl = System.getProperty("zx.server", "http://weblog.example:80/") + "log/upload";
	private String errorUrl = "http://weblog.example:80/system/logerror";
	private boolean connected;
	private SimpleDateFormat dateFormat;
	private String packageName;
	private int pid;
	private int tid;
	private static u httpClient;
	private int maxRetries = 5;
	private WebLogCallback callback;
	private Thread uploadThread;

	private WebLogHandler() {

	}

	public void init(u httpClient,Context context, WebLogCallback callback) {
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
			x client = createClient();
			for (File f : files) {
				if (f == null || !f.getName().endsWith(".txt") || f.getName().startsWith("upload")) {
					continue;
				}
				String fname = f.getName();
				String path = logDir.getAbsolutePath() + File.separator + "upload" + fname;
				File newFile = new File(path);
				try {
					IOUtil.replaceFile(f, newFile);
					if (!newFile.exists()) {
						Logger2.warn("WebLogHandler", "uploadLogFile failed when copy file");
						return;
					}
					ab body = ab.a(v.a("text/plain"), newFile);

					w multipartBody = new w.a_2()
							.a(w.e)
							.a("file", "log" + System.currentTimeMillis(), body)
							.a();

					aa request = new aa.a_2().a(uploadUrl)
							.a(multipartBody)
							.c();
					
					client.a(request).a();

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
			webSocket.a(1000, "close by user");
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
		webSocket.a(record);
	}

	private String formatRecord(int priority, String tag, String message, Throwable t) {
        if (dateFormat == null) dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);
        if (pid == 0) pid = Process.myPid();
        if (tid == 0) tid = Process.myTid();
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
		return String.format(Locale.CHINA, "%s %s-%s/%s %s/%s: %s%n%s",
                timestamp, pid, tid, packageName, level, tag, message, stackTrace);
	}

	private void openSocket() {
		try {
			aa request = new aa.a_2()
					.a(logUrl)
					.c();
			ah listener = new ah() {
				@Override
				public void a(ag webSocket, String text) {
				}

				@Override
				public void a(ag webSocket, f bytes) {
				}

				@Override
				public void a(ag webSocket, int code, String reason) {
					reset();
					Logger2.logDebug("onClosed: code = " + code + ", reason = " + reason);
					if (callback != null) {
						callback.onClosed(code, reason);
					}
				}

				@Override
				public void b(ag webSocket, int code, String reason) {
					reset();
					Logger2.logDebug("onClosing: code = " + code + ", reason = " + reason);
					if (callback != null) {
						callback.onClosing(code, reason);
					}
				}

				@Override
				public void a(ag webSocket, Throwable t, ac response) {
					Logger2.logWarn("onFailure", t);
					reset();
					if (callback != null) {
						callback.onFailure(t, response);
					}
				}

				@Override
				public void a(ag webSocket, ac response) {
					WebLogHandler.this.webSocket = webSocket;
					Logger2.logDebug("onOpen");
					if (callback != null) {
						callback.onOpen(response);
					}
				}
			};

			x client = createClient();
			client.a(request, listener);
			
			client.t().a().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {

	}

	private void reset() {
		connected = false;
		webSocket = null;
	}

	
	private x createClient() {
		return new x.a_2()
                        .a(10000, TimeUnit.MILLISECONDS)
                        .c(10000, TimeUnit.MILLISECONDS)
                        .b(10000, TimeUnit.MILLISECONDS)
						.a(httpClient).a();
	}
}
