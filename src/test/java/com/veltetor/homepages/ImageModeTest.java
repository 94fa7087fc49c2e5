package com.veltetor.homepages;

import static com.veltetor.homepages.MinePageTest.pressTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.menu.ImageModeDialog;
import com.veltetor.webframe.WebConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** No-image mode from the mine page: ImageModeDialog's two choices, and the same tool turning it off. */
@RunWith(RobolectricTestRunner.class)
public class ImageModeTest {
    @Test
    public void theNoImageToolAsksOnlyDataOrNeverAndTurnsSmartModeOff() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        ViewGroup tabs = browser.findViewById(R.id.bottom_nav_bar_container);
        tabs.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        WebView page = MinePageTest.shownWebView(browser.findViewById(R.id.frame_tab_container));

        pressTool(page, "3");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImageModeDialog && dialog.isShowing());
        dialog.findViewById(R.id.only_data).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(WebConfig.isSmartNoPic());
        assertEquals("[" + browser.getString(R.string.only_data_image_text_toast) + "]", toast());

        pressTool(page, "3");
        assertFalse(WebConfig.isSmartNoPic());
        assertFalse(WebConfig.getInstance().isNoImageMode());
        assertEquals("[" + browser.getString(R.string.close_no_image_text_toast) + "]", toast());

        pressTool(page, "3");
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.never).performClick();
        assertTrue(WebConfig.getInstance().isNoImageMode());
        assertEquals("[" + browser.getString(R.string.never_image_text_toast) + "]", toast());
    }

    private static String toast() {
        return AppDriver.text(ShadowToast.getLatestToast().getView());
    }
}
