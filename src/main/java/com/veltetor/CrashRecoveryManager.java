package com.veltetor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;

import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.webframe.WebConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CrashRecoveryManager {

    private static final String LOGTAG = "BrowserCrashRecovery";

    private static final String PARCEL_FILE_NAME = "browser_state.parcel";
    private static final String PARCEL_JOURNAL_NAME = "browser_state.parcel.journal";

    private HomeController controller;

    private Handler handler;

    private boolean restoring = false;

    private boolean restored = false;

    private Bundle pendingState = null;

    private static volatile CrashRecoveryManager instance = null;

    private CrashRecoveryManager(HomeController controller) {
        this.controller = controller;
        this.handler = new Handler();
    }

    public static CrashRecoveryManager getInstance(HomeController controller) {
        if (instance == null) {
            synchronized (CrashRecoveryManager.class) {
                if (instance == null) {
                    instance = new CrashRecoveryManager(controller);
                }
            }
        }
        return instance;
    }

    public static CrashRecoveryManager peekInstance() {
        return instance;
    }

    public void release() {
        instance = null;
        controller = null;
    }

    public void clearSavedState() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(Browser.getApplication().getCacheDir(), PARCEL_FILE_NAME);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    private boolean shouldRestore() {
        WebConfig mWebConfig = WebConfig.getInstance();
        boolean hasAutoRecoverKey =
            PreferenceUtils.getBoolean(Browser.getApplication(), "should_restore_state", false);
        if (!hasAutoRecoverKey) {
            // 第一次不会
            PreferenceUtils.putBoolean(Browser.getApplication(), "should_restore_state", true);
        }
        return mWebConfig.hasPendingRestore() && !WebConfig.getInstance().isRestoreBlocked()
                && PreferenceUtils.getBoolean(Browser.getApplication(), "recovery_app", true) && hasAutoRecoverKey;
    }

    private synchronized Bundle readSavedState() {
        if (!shouldRestore()) {
            return null;
        }

        WebConfig.getInstance().setRestoreFlag(false);
        Bundle b = null;
        Parcel in = Parcel.obtain();
        FileInputStream restoreFile = null;
        try {
            File state = new File(Browser.getApplication().getCacheDir(), PARCEL_FILE_NAME);
            restoreFile = new FileInputStream(state);
            ByteArrayOutputStream unmarshallStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = restoreFile.read(buffer)) > 0;) {
                unmarshallStream.write(buffer, 0, n);
            }
            byte[] bytes = unmarshallStream.toByteArray();
            in.unmarshall(bytes, 0, bytes.length);

            in.setDataPosition(0);
            b = in.readBundle(this.getClass().getClassLoader());
            if (b != null && !b.isEmpty()) {
                return b;
            }
        } catch (FileNotFoundException e) {
        } catch (Throwable t) {
            Log.w(LOGTAG, "Failed to recover state!", t);
        } finally {
            in.recycle();
            if (restoreFile != null) {
                try {
                    restoreFile.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public synchronized void restoreState(Intent intent) {
        while (restoring) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        if (!restored) {
            pendingState = readSavedState();
        }
        if (controller != null) {
            controller.restoreState(pendingState, intent);
        }
        pendingState = null;
    }
    public void restoreStateAsync() {
        synchronized (this) {
            if (restoring) {
                return;
            }
            restoring = true;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                pendingState = readSavedState();
                synchronized (CrashRecoveryManager.this) {
                    restoring = false;
                    restored = true;
                    CrashRecoveryManager.this.notifyAll();
                }
            }
        });
    }

    public synchronized void saveState(Bundle state) {
        if (state == null) {
            return;
        }
        Parcel out = Parcel.obtain();
        FileOutputStream saveFile = null;
        try {
            state.writeToParcel(out, 0);
            File parcelJournalFile = new File(Browser.getApplication().getCacheDir(),
                    PARCEL_JOURNAL_NAME);
            saveFile = new FileOutputStream(parcelJournalFile);
            saveFile.write(out.marshall());
            File parcelFile = new File(Browser.getApplication().getCacheDir(), PARCEL_FILE_NAME);
            if (!parcelJournalFile.renameTo(parcelFile)) {
                parcelFile.delete();
                parcelJournalFile.renameTo(parcelFile);
            }
        } catch (Throwable max) {
            Log.i(LOGTAG, "Failed to save persistent state", max);
        } finally {
            if (saveFile != null) {
                try {
                    saveFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            out.recycle();
        }
    }
}
