/*
 * Checks two share paths under Robolectric: an image file handed to ShareImageTask, and the page
 * share sheet reached from the address bar. Each test starts the browser through AppDriver and,
 * where it reads started activities, first drains the starts left from startup so that the next
 * recorded start belongs to the action under test. Results are read from what the app leaves
 * behind: the chooser intent, the latest toast, the clipboard or the latest dialog. The page tests
 * call openPageShareSheet before any tap on the sheet.
 */
package com.veltetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.webframe.Pages;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing an image (the picture viewer's share task) and a page (the address page's share button). The share
 * SDK's stand-in answers every platform share through its error callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Reads the view of the most recent toast through AppDriver.text; the assertions expect that
     * text wrapped in square brackets around the resource string.
     */
    private static String toast() {
        return AppDriver.text(ShadowToast.getLatestToast().getView());
    }

    /**
     * Pops one recorded activity start from the shadow application, so repeated calls walk the
     * queue and null means it is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    @Test
    public void anImageIsHandedToTheSystemShareThroughTheFileProvider() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        // Emptying the queue here means the first start seen after the share task is the chooser
        // it opens, not a leftover from startup.
        while (nextStarted() != null) {
            // what the home page asked for before (a permission)
        }
        File image = new File(browser.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8x8 PNG is written so the task has a readable image; the quality argument of
            // 100 has no effect for the lossless PNG format.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Constructing the task is enough to start it; the chooser only shows up later, so the
        // next line polls with Pages.await until a start is queued.
        new ShareImageTask(browser, image.getPath());
        // Peeking rather than popping leaves the chooser in the queue for nextStarted on the
        // following line.
        assertTrue(Pages.await(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent inside EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image leaves as a content URI under the app's provider authority read from
        // resources, not as a raw file path.
        assertEquals("content", stream.getScheme());
        assertEquals(browser.getString(R.string.provider_file_authorities), stream.getAuthority());
    }

    @Test
    public void anImageThatCannotBeReadIsNotShared() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        // missing.png is never written, so reading fails and the task answers with the failure
        // toast instead of a chooser.
        new ShareImageTask(browser, new File(browser.getCacheDir(), "missing.png").getPath());
        assertTrue(Pages.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("[" + browser.getString(R.string.share_image_fail) + "]", toast());
    }

    /** The share button of the address page, opened by a tap on the address bar of the page in the tab. */
    private static ShareDialog openPageShareSheet(BrowserActivity browser) throws Exception {
        // Opening and loading the same URL gives the tab a known address, which the copy-link
        // check later expects on the clipboard.
        Pages.load(Pages.open("http://news.example/today"), "http://news.example/today");
        while (nextStarted() != null) {
            // what the home page asked for before (a permission)
        }
        browser.findViewById(R.id.web_address_title).performClick();
        // The share button lives on the screen returned by AppDriver.next after the title tap.
        AppDriver.next(browser).findViewById(R.id.urlenter_share).performClick();
        // Idling lets the sheet show, so getLatestDialog returns it.
        ShadowLooper.idleMainLooper();
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePageShareSheetCopiesTheLinkAndSharesToMomentsThroughTheSdk() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        ShareDialog dialog = openPageShareSheet(browser);
        // The text of the whole window is searched so that both entries are checked to be
        // labelled.
        String sheet = AppDriver.text(dialog.getWindow().getDecorView());
        assertTrue(sheet, sheet.contains(browser.getString(R.string.umeng_share_wechat_circle)));
        assertTrue(sheet, sheet.contains(browser.getString(R.string.umeng_share_copy_link)));

        // Copying the link puts the page URL on the clipboard, shows a success toast and closes
        // the sheet.
        dialog.findViewById(R.id.share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://news.example/today", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[" + browser.getString(R.string.share_copy_success) + "]", toast());
        assertFalse(dialog.isShowing());

        // Without WeChat on the phone the sheet says so; with it, the SDK's answer (an error here) shows.
        dialog = openPageShareSheet(browser);
        // Moves the main looper's clock one second on, so this first tap is not taken as a repeat
        // of the copy-link tap.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        dialog.findViewById(R.id.share_wechat_circle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[" + browser.getString(R.string.share_uninstall_app) + "]", toast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the package name the sheet checks for turns the next tap from the
        // not-installed toast into a real share attempt, whose failure toast follows.
        shadowOf(browser.getPackageManager()).installPackage(wechat);
        Thread.sleep(1000); // the sheet ignores a second tap within a second
        dialog.findViewById(R.id.share_wechat_circle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[" + browser.getString(R.string.share_share_fail) + "]", toast());
    }
}
