/*
 * Checks the SDK's log file in the app's files directory. Logger appends only while loggingEnabled
 * is true. initialize moves a file left by the last run to MagnetToSendLog.txt and uploads it to
 * the test server. A files directory that can't be resolved turns logging off. MagnetSettings is
 * one shared instance, so setUp turns logging back on and points the SDK at the server before each
 * test.
 */
package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SDK's log file: written by Logger, rotated and sent at the next initialize.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File log = new File(app.getFilesDir(), "MagnetLog.txt");

    @Before
    public void setUp() throws Exception {
        CordovaHost.startServer();
        MagnetSettings.INSTANCE.loggingEnabled = true;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void loggerWritesLinesWhileLoggingIsEnabled() throws Exception {
        MagnetSDK.initialize(app);
        assertTrue(log.exists());
        Logger.logError("Magnet SDK", "first");
        MagnetSettings.INSTANCE.loggingEnabled = false;
        Logger.error("Magnet SDK", "second");

        String text = read(log);
        // Each entry is "package - SDK level - yyyy/MM/dd HH:mm:ss -- tag: message" followed by a
        // blank line; the whole file holding only "first" shows "second" was dropped.
        assertTrue(text, text.matches(app.getPackageName() + " - " + Build.VERSION.SDK_INT
                + " - \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d -- Magnet SDK: first\n\n"));
    }

    @Test
    public void thePreviousRunsLogIsRotatedAndSent() throws Exception {
        // Written before initialize to play the previous run's log.
        Files.write(log.toPath(), "earlier run\n".getBytes(StandardCharsets.UTF_8));
        MagnetSDK.initialize(app);

        // After rotation the live log is gone; the old text is sent from the rotated file.
        assertFalse(log.exists());
        assertEquals("earlier run\n", read(new File(app.getFilesDir(), "MagnetToSendLog.txt")));
        CordovaHost.waitFor(() -> CordovaHost.server.logs.contains("earlier run\n"));
    }

    @Test
    public void aLogDirectoryThatCantBeResolvedTurnsLoggingOff() {
        // getFilesDir returning null stands for a directory that can't be resolved.
        MagnetSDK.initialize(new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return null;
            }
        });
        assertFalse(MagnetSettings.INSTANCE.loggingEnabled);
    }
}
