/*
 * Keeps an append-only log file and, at start-up, hands the previous run's log to a sender. init
 * points the instance at two files in the log directory. If the log file already exists, its
 * contents are copied into the to-send file, the log file is deleted and a LogSender thread is
 * started; otherwise an empty log file is created. writeLog appends timestamped lines, and
 * readToSendLog returns the copied contents.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

enum LogManager {
    INSTANCE;

    private File logFile;
    private File toSendLogFile;
    /**
     * Guards logFile while it is copied, deleted or written; readToSendLog does not take this
     * lock.
     */
    Object lock = new Object();

    static File getLogFile() {
        return INSTANCE.logFile;
    }

    static void init(Context context) {
        try {
            INSTANCE.logFile = new File(AdUtils.getLogDirectory(context).toString() + File.separator + "MagnetLog.txt");
            INSTANCE.toSendLogFile = new File(AdUtils.getLogDirectory(context).toString() + File.separator + "MagnetToSendLog.txt");
        } catch (Exception e) {
            // If the log directory cannot be resolved, logging is switched off and neither file is
            // touched.
            MagnetSettings.INSTANCE.loggingEnabled = false;
            return;
        }

        boolean fileExists = false;
        if (INSTANCE.logFile != null) {
            fileExists = INSTANCE.logFile.exists();
        }
        if (fileExists) {
            try {
                if (!INSTANCE.toSendLogFile.exists()) {
                    INSTANCE.toSendLogFile.createNewFile();
                }
                synchronized (INSTANCE.lock) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(INSTANCE.logFile).getChannel();
                        dst = new FileOutputStream(INSTANCE.toSendLogFile).getChannel();
                        // Copies the whole log and replaces any earlier to-send content, because
                        // the output stream is not opened in append mode.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        if (src != null) {
                            src.close();
                        }
                        if (dst != null) {
                            dst.close();
                        }
                    }
                }
                // Because the file is deleted after the copy, the next writeLog starts a new one;
                // FileWriter in append mode creates the file if it is missing.
                deleteLogFile();
                LogSender sender = new LogSender(context);
                LogSender.SendTask sendTask = new LogSender.SendTask(sender);
                if (sender.thread == null) {
                    sender.thread = new MagnetThread(sendTask, sender.threadName);
                    sender.thread.start();
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        } else {
            try {
                INSTANCE.logFile.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    private static boolean deleteLogFile() {
        synchronized (INSTANCE.lock) {
            if (INSTANCE.logFile != null) {
                return INSTANCE.logFile.delete();
            } else {
                return false;
            }
        }
    }

    static void writeLog(String logText) throws Exception {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.UK);
        String timeStamp = s.format(now);
        String endLine = "\n";
        final String appIdAndAdapter = AdUtils.getAppIdentifier();
        // Each entry looks like "<app id> - <API level> - yyyy/MM/dd HH:mm:ss -- text" and ends
        // with a newline plus a platform line separator.
        String logLine = appIdAndAdapter + " - " + Build.VERSION.SDK_INT + " - " + timeStamp + " -- " + logText + endLine;
        synchronized (INSTANCE.lock) {
            BufferedWriter logWriter = new BufferedWriter(new FileWriter(INSTANCE.logFile, true));
            try {
                logWriter.append(logLine);
                logWriter.newLine();
            } finally {
                logWriter.close();
            }
        }
    }

    static String readToSendLog() throws IOException {
        String s = null;
        // The buffer is sized from the file length and filled with one read, then decoded with the
        // platform default charset.
        byte[] b = new byte[(int) INSTANCE.toSendLogFile.length()];
        FileInputStream fi = new FileInputStream(INSTANCE.toSendLogFile);
        try {
            fi.read(b);
            s = new String(b);
        } finally {
            fi.close();
        }
        return s;
    }
}
