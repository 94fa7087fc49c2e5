/*
 * Saves a view's drawing cache as a PNG under the app files directory, with separate day and night
 * files, and loads it back cropped to the current navigation rows. captureScreenshot grabs the
 * bitmap on the calling thread, writes it on a new thread, posts release of the drawing cache to
 * the main thread, and then sends message 6 to the caller's handler. Page-visible events are
 * counted separately: onPageVisible uses an instance counter and onPageVisibleSync a static one
 * under the instance lock, and both notify listeners only when a count reaches pageLimit.
 */
package com.veltetor.homepages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScreenshotManager {
    public interface ScreenshotListener {
        void onChanged();
    }

    public static volatile ScreenshotManager instance;
    /**
     * Read once when the class initializes; later changes to HomePageMainFragment.pageSize by
     * updateLayoutSize do not reach it.
     */
    private static final int pageLimit = HomePageMainFragment.pageSize;
    private int counter;
    /**
     * addListener accepts duplicates; a duplicate is notified twice and removeListener drops only
     * one copy.
     */
    private ArrayList<ScreenshotListener> listeners = new ArrayList<>();
    private boolean enabled = true;

    public int selectedIndex = -1;

    private ScreenshotManager() {
    }

    public static ScreenshotManager getInstance() {
        if (instance == null) {
            synchronized (ScreenshotManager.class) {
                if (instance == null) {
                    instance = new ScreenshotManager();
                }
            }
        }
        return instance;
    }

    public void addListener(ScreenshotListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScreenshotListener listener) {
        if (listeners == null || listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void clearListeners() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
    }

    public void onPageVisible(int currentPage) {
        counter++;
        // Example with pageLimit 6: for currentPage 3 the third call resets the count without
        // notifying; for currentPage 8 or 0 the sixth call notifies and resets.
        if (currentPage < pageLimit && counter == currentPage) {
            resetCounter();
        } else if (counter == pageLimit) {
            notifyListeners();
            resetCounter();
        }
    }

    public synchronized void onPageVisibleSync(int currentPage) {
        // Same rule as onPageVisible but on the static screenshotCount, so the two counts advance
        // independently.
        screenshotCount++;
        if (currentPage < pageLimit && screenshotCount == currentPage) {
            screenshotCount = 0;
        } else if (screenshotCount == pageLimit) {
            notifyListeners();
            screenshotCount = 0;
        }
    }

    private void notifyListeners() {
        for (ScreenshotListener listener : listeners) {
            listener.onChanged();
        }
    }

    public static void resetInstance() {
        // The next getInstance builds a new manager with no listeners and a zero instance counter;
        // the static screenshotCount keeps its value.
        instance = null;
    }

    public void resetCounter() {
        counter = 0;
    }

    public void captureScreenshot(final View view, final boolean isNight, final Handler handler) {
        if (view == null) {
            return;
        }

        view.setDrawingCacheEnabled(true);
        // The bitmap is the view's own cache, not a copy, so the view keeps owning it; saveBitmap
        // releases the cache only after writing.
        view.buildDrawingCache();
        Bitmap bitmap = null;
        try {
            bitmap = view.getDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        final Bitmap b = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmap(b, view, isNight);
                // Sent after every save attempt, even when saveBitmap failed and only printed an
                // exception.
                handler.sendEmptyMessage(6);
            }
        }).start();
    }

    private static int screenshotCount = 0;

    public void clearScreenshots() {
        // Deletes the whole directory, so both the day and night screenshots go.
        FileUtils2.deleteDir((new File(Browser.getApplication().getFilesDir(), "home_screenshot")).getPath());
    }

    private void saveBitmap(Bitmap b, View view, boolean isNight) {
        if (b == null) {
            return;
        }
        //先得到保存的文件路径加上文件名
        FileOutputStream fos = null;
        try {
            File fileDir = new File(Browser.getApplication().getFilesDir(), "home_screenshot");
            // The suffix starts with a slash and is string-appended to the directory path, giving
            // home_screenshot/home_navsite or home_navsite_night with no file extension.
            File file = new File(fileDir + getFileSuffix(isNight));
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            if (null != fos) {
                // PNG is lossless, so the quality argument 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

            LogUtils.logWithTag("wb", "开始截取名站图片成功......" + "isNight:" + isNight);
            // The cache release is posted to the main thread only after a successful write; if an
            // exception is thrown first, these lines are skipped.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.destroyDrawingCache();
                    view.setDrawingCacheEnabled(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap loadScreenshot(Context context, boolean isNight) {
        InputStream fis = null;
        try {
            File fileDir = new File(context.getFilesDir(), "home_screenshot");
            File file = new File(fileDir + getFileSuffix(isNight));
            if (!fileDir.exists()) {
                return null;
            }
            if (!file.exists()) {
                return null;
            }
            fis = new FileInputStream(file);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
            if(bitmap != null){ // 截图高于导航行总高度时裁掉多余部分
                // Keeps only the height of the current rows: with a single-row height of 80 px and
                // rowCount 2, a 240 px screenshot is cut to its top 160 px and the original is
                // recycled; shorter images pass through.
                int needHeight = ResourceUtils.getDimenPx(Browser.getApplication(), R.dimen.home_nav_sites_single_raw_height) * NavSiteHelper.rowCount;
                if(bitmap.getHeight() > needHeight){
                    Bitmap newBit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), needHeight);
                    bitmap.recycle();
                    bitmap = newBit;
                }
            }
            return bitmap;
        } catch (Exception e) {
            // Decode errors, including running out of memory, are logged and yield null, as does a
            // missing folder or file.
            LogUtils.log("getNavsiteScreenshot exception.....:" + isNight);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            LogUtils.log("getNavsiteScreenshot OOM");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private String getFileSuffix(boolean isNight){
        return isNight ? "/home_navsite_night" : "/home_navsite";
    }
}
