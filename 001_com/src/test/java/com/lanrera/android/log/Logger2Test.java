/*
 * Checks that a line logged through Logger2 reaches a FileLogSink file named for today's date,
 * under logs in the app's external files directory. The line must be written as the level letter,
 * a slash, the tag, a colon and the message.
 */
package com.lanrera.android.log;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrera.android.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Logger2Test {

    @Test
    public void linesGoToTodaysLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileLogSink sink = new FileLogSink(app);
        Logger2.addSink(sink);
        Logger2.error("Reader", "page missing");
        // Called before the file is read; the assert below depends on the line being in the file
        // afterwards.
        sink.archiveLogs();

        // The name is eight digits, year then month then day, followed by .txt.
        File log = new File(app.getExternalFilesDir(null), "logs/" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".txt");
        String text = FileUtil.readText(log.getPath());
        // The file text is the assert message, so a failure shows what was written.
        assertTrue(text, text != null && text.contains("E/Reader: page missing"));
    }
}
