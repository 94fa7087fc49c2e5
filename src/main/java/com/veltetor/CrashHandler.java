package com.veltetor;

import android.text.TextUtils;

import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.TimeoutException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    Thread.UncaughtExceptionHandler defaultHandler;

    public static void install() {
        CrashHandler handler = new CrashHandler();
        handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (t.getName().equals("FinalizerWatchdogDaemon")
                && (e instanceof TimeoutException)) {
            StatsReporter.reportDevEvent(new String[]{"dev_FinalizerWatchdogDaemon_timeout"});
        } else {
            try {
                reportCrash(t, e);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }

    private void reportCrash(Thread t, Throwable e) {
        StatsReporter.reportError("browser", new Throwable(
                buildReport(t, e)));
    }

    public static String buildCrashInfo(Thread t) {
        StringBuilder sb = new StringBuilder();
        sb.append("_");
        sb.append(StatsReporter.getVersionName(Browser.getApplication()));
        sb.append("_");
        sb.append(StatsReporter.getChannel(Browser.getApplication()));
        sb.append("_");
        sb.append(AccountManager.getInstance().getUid());
        if (t != null) {
            sb.append("\n");
            sb.append("ThreadName:");
            sb.append(t.getName());
        }

        if (!TextUtils.isEmpty(StatsReporter.lastKey)) {
            sb.append("\n");
            sb.append("lastKey:");
            sb.append(StatsReporter.lastKey);
        }
        return sb.toString();
    }

    private String buildReport(Thread t, Throwable e) {
        String stackTrace = stackTraceToString(e);
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(buildCrashInfo(t));
        sb.append("\n");
        sb.append(stackTrace);
        return sb.toString();
    }

    public String stackTraceToString(Throwable e) {
        if (e == null)
            return "";
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        printWriter.close();
        return result.toString();
    }
}
