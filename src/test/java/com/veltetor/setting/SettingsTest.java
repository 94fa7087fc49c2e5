/*
 * Opens the settings screen the way the main menu does, through MenuActions.openSettings on a
 * started browser. It checks each group title, the choice dialogs, the switch rows, the reset
 * confirm and the sub-screen each row starts. openSettings resets the static last-tap time in
 * ActivityUtils, drains intents the browser already started and sets the shared browser and
 * settings fields. tap does the same drain on any activity, clicks a row and returns the screen it
 * started. Choices are read back from the default SharedPreferences, WebConfig, AdBlockManager2
 * and SearchEngineManager.
 */
package com.veltetor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.ui.LogoffActivity;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.js.adblock.AdBlockManager2;
import com.veltetor.menu.MenuActions;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.setting.config.BuildConfigActivity;
import com.veltetor.webframe.Pages;
import com.veltetor.webframe.WebConfig;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened as the main menu opens it, its groups and its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity settings;
    private BrowserActivity browser;

    private SettingsActivity openSettings() throws Exception {
        // The last tap's time is static and outlives a test, while each test's clock starts again.
        Field lastTap = ActivityUtils.class.getDeclaredField("sLastClickTime");
        lastTap.setAccessible(true);
        // Static field, hence the null target; zero keeps the first tap from counting as a quick
        // repeat.
        lastTap.setLong(null, 0);
        browser = AppDriver.startBrowser();
        while (shadowOf(browser).getNextStartedActivity() != null) {
            // what the home page asked for before (a permission)
        }
        MenuActions.openSettings(browser);
        // Kept in a field because later helpers and tests read the same screen.
        settings = (SettingsActivity) AppDriver.next(browser);
        return settings;
    }

    private Activity tap(Activity on, int id) throws Exception {
        // Draining first leaves only intents started by this click for AppDriver.next to pick up.
        while (shadowOf(on).getNextStartedActivity() != null) {
            // what the home page asked for before (a permission)
        }
        on.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return AppDriver.next(on);
    }

    /** Taps a view; the looper then runs what the tap posted (ButterKnife lets the next tap through). */
    private static void click(Activity on, int id) {
        on.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog dialog() {
        // The dialog most recently shown in this test, which the next two helpers act on.
        return ShadowDialog.getLatestDialog();
    }

    private static void tapInDialog(int id) {
        dialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }

    @Test
    public void theSettingsScreenShowsEveryGroup() throws Exception {
        openSettings();
        String shown = AppDriver.screen(settings);
        // Each title is looked for in brackets, as the screen dump writes shown text. The failure
        // message carries the whole dump.
        int[] groups = {R.string.setting_title, R.string.setting_font_size, R.string.setting_ua,
                R.string.setting_orientation, R.string.setting_volume_keys, R.string.setting_page_slide,
                R.string.setting_quick_exit, R.string.setting_clipboard, R.string.setting_recovery,
                R.string.setting_ads_block, R.string.setting_default_browser, R.string.setting_advanced,
                R.string.setting_browsing_traces, R.string.setting_message_manager, R.string.setting_feedback,
                R.string.setting_about, R.string.setting_reset};
        for (int group : groups) {
            assertTrue(settings.getString(group) + " in " + shown, shown.contains("[" + settings.getString(group) + "]"));
        }
    }

    @Test
    public void theChoiceDialogsStoreFontSizeBrowserSignAndOrientation() throws Exception {
        openSettings();
        settings.findViewById(R.id.font_size_bar).performClick();
        tapInDialog(R.id.fontsize_big);
        // The big choice stores 3 in WebConfig and closes the dialog.
        assertEquals(3, WebConfig.getFontSize());
        assertFalse(dialog().isShowing());

        settings.findViewById(R.id.user_agent_bar).performClick();
        tapInDialog(R.id.ua_iphone_bar);
        // The sign choice is stored as a string under "Browser_UA"; "0" is the value read when
        // none is stored.
        assertEquals("1", prefs().getString("Browser_UA", "0"));
        assertEquals(settings.getString(R.string.setting_browser_sign_iphone),
                ((TextView) settings.findViewById(R.id.user_agent_status)).getText().toString());

        settings.findViewById(R.id.screen_orientation_toggle).performClick();
        tapInDialog(R.id.landscape_mode_bar);
        // Landscape is stored as "2" under "RotateScreenSwitch", and the status text follows it.
        assertEquals("2", prefs().getString("RotateScreenSwitch", "0"));
        assertEquals(settings.getString(R.string.setting_rotate_screen_lock_landscape),
                ((TextView) settings.findViewById(R.id.orientation_status)).getText().toString());
    }

    /** Back from Settings to a web page: the browser pauses and resumes with its page shown. */
    private void chooseOrientationAndGoBack(int choice) {
        settings.findViewById(R.id.screen_orientation_toggle).performClick();
        tapInDialog(choice);
        // Pause and resume are driven by hand, so the browser acts on the stored orientation as it
        // would on coming back from Settings.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(browser);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(browser);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theChosenOrientationTurnsTheWebPageButNotTheHomePage() throws Exception {
        openSettings();
        chooseOrientationAndGoBack(R.id.landscape_mode_bar);
        // Even with landscape stored, the home page stays portrait until a web page is opened.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.getRequestedOrientation());
        Pages.open("http://example.com/");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());

        MenuActions.openSettings(browser);
        settings = (SettingsActivity) AppDriver.next(browser);
        // Following the system setting maps to SCREEN_ORIENTATION_USER.
        chooseOrientationAndGoBack(R.id.follow_system_config_bar);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, browser.getRequestedOrientation());
    }

    @Test
    public void openedToPointAtThePageSlideSwitchTheScreenShowsAndAnimatesItsRow() throws Exception {
        Activity screen = AppDriver.start(new Intent(AppDriver.app(), SettingsActivity.class)
                .putExtra("isOpenWebViewMoveToggle", true));
        // Two seconds of looper time let the row's animation run before its visibility is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.support_page_slide_bar).isShown());
    }

    @Test
    public void eachSwitchRowStoresItsSwitch() throws Exception {
        openSettings();
        int[] rows = {R.id.volume_keys_for_paging_bar, R.id.support_page_slide_bar, R.id.quick_exit_bar,
                R.id.clipboard_bar, R.id.recover_toggle_bar};
        String[] keys = {"GeneralVolumeKeysBehaviour", "scroll_switch", "QuickExit", "clipboard_display_pref",
                "recovery_app"};
        // The value each key is read with when nothing is stored. A click is expected to store the
        // opposite, for example QuickExit going from true to false.
        boolean[] before = {false, false, true, true, true};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            ShadowLooper.idleMainLooper();
            // The key is the assertion message, so a failure names the row.
            assertEquals(keys[i], !before[i], prefs().getBoolean(keys[i], before[i]));
        }
    }

    @Test
    public void restoringDefaultsAfterTheConfirmResetsTheChoicesAndTheEngine() throws Exception {
        openSettings();
        // commit writes the non-default values at once, before the reset is asked for.
        prefs().edit().putString("Browser_UA", "2").putBoolean("QuickExit", false).commit();
        SearchEngineBO other = SearchEngineManager.getEngines().get(1);
        SearchEngineManager.saveEngine(settings, other);
        AdBlockManager2.setEnabled(false);

        settings.findViewById(R.id.settings_reset_bar).performClick();
        assertTrue(AppDriver.text(dialog().getWindow().getDecorView()),
                AppDriver.text(dialog().getWindow().getDecorView()).contains(settings.getString(R.string.is_restore_default_setting)));
        // Confirming resets the sign to "0", quick exit to true, ad blocking to on and the engine
        // to the default, and shows the restored toast.
        tapInDialog(R.id.dialog_positive);

        assertEquals("0", prefs().getString("Browser_UA", null));
        assertTrue(prefs().getBoolean("QuickExit", false));
        assertTrue(AdBlockManager2.isEnabled());
        assertEquals(SearchEngineManager.getDefaultEngineUrl(settings), SearchEngineManager.getCurrentEngine(settings).url);
        assertEquals("[" + settings.getString(R.string.pref_restored) + "]",
                AppDriver.text(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void eachRowOpensItsSubScreen() throws Exception {
        openSettings();
        int[][] rows = {
                {R.id.about_bar, R.string.setting_about},
                {R.id.message_manager_bar, R.string.setting_message_manager},
                {R.id.advanced_settings_bar, R.string.setting_advanced},
                {R.id.block_ads_bar, R.string.setting_ads_block},
                {R.id.default_browser_setting_bar, R.string.setting_default_browser},
                {R.id.clear_cache_bar, R.string.setting_browsing_traces}};
        for (int[] row : rows) {
            // Each row's screen must show its own title, in brackets, in its dump.
            Activity screen = tap(settings, row[0]);
            String shown = AppDriver.screen(screen);
            assertTrue(shown, shown.contains("[" + settings.getString(row[1]) + "]"));
        }
        // Advanced is opened again to reach its nested screens.
        Activity advanced = tap(settings, R.id.advanced_settings_bar);
        String ads = AppDriver.screen(tap(advanced, R.id.programmed_advertising_bar));
        assertTrue(ads, ads.contains(settings.getString(R.string.programmed_advertising_setting)));
        Activity accounts = tap(advanced, R.id.account_manager_bar);
        assertTrue(AppDriver.screen(accounts), AppDriver.screen(accounts).contains(settings.getString(R.string.setting_account_manager)));
        // A second of looper clock passes before the log off tap, so it is not taken as a quick
        // repeat.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        accounts.findViewById(R.id.linear_logoff).performClick();
        // Only the started intent is checked; the log off screen itself is not created.
        assertEquals(LogoffActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subScreenSwitchesStoreTheirSettings() throws Exception {
        openSettings();
        // The news push switch is read with a default of true, so one click is expected to store
        // false.
        click(tap(settings, R.id.message_manager_bar), R.id.news_push_bar);
        assertFalse(prefs().getBoolean("news_push", true));

        Activity ads = tap(settings, R.id.block_ads_bar);
        // The blocking state is read first because its start value is not fixed here, and one
        // click must flip it.
        boolean blocking = AdBlockManager2.isEnabled();
        click(ads, R.id.ads_block_bar);
        assertEquals(!blocking, AdBlockManager2.isEnabled());

        Activity advanced = tap(settings, R.id.advanced_settings_bar);
        click(advanced, R.id.gov_sites_bar);
        assertTrue(prefs().getBoolean("gov_sites_display_pref", false));
        Activity programmed = tap(advanced, R.id.programmed_advertising_bar);
        // Two seconds of looper time pass on the new screen before its row is tapped.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        click(programmed, R.id.ll_programmed_advertising_bar);
        assertTrue(prefs().getBoolean("programmed_advertising_dis_pref", false));
    }

    @Test
    public void tenQuickTapsOnTheAboutLogoOpenTheDebugConfigScreen() throws Exception {
        openSettings();
        Activity about = tap(settings, R.id.about_bar);
        // The logo is clicked eleven times in a row.
        for (int i = 0; i < 11; i++) {
            about.findViewById(R.id.about_logo).performClick(); // taps under 500 ms apart, on the wall clock
        }
        Activity config = AppDriver.next(about);
        assertEquals(BuildConfigActivity.class, config.getClass());
        // The debug screen is started and the about screen closes.
        assertTrue(about.isFinishing());
        String engine = SearchEngineManager.getDefaultSearchEngine().name;
        // Polled until the debug screen's text shows the default search engine's name.
        assertTrue(AppDriver.screen(config), Pages.await(() -> AppDriver.screen(config).contains(engine)));
    }
}
