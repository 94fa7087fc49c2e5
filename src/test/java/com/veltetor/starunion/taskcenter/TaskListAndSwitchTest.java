/*
 * Drives the task-server switch fetch against a stub AccountTestKit.Server, feeds hand-built
 * task-list JSON straight into TaskCenterLoader, and checks what StarSwitchUtils,
 * StarSwitchManager and the StarTaskCenterManager singleton expose. Each test builds its own
 * server into the shared field, and the @After hook stops it. fetchSwitches runs one fetch to
 * completion, so a test can change the server's answer between fetches and see how the stored
 * switches react. task and list build the task-list replies.
 */
package com.veltetor.starunion.taskcenter;

import static com.veltetor.login.AccountTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltetor.AppDriver;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.login.AccountTestKit;
import com.veltetor.starunion.adswitch.StarSwitchApi;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feature switches from the task server, and the rules a task list must pass before the task
 * center and the reward jobs use it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListAndSwitchTest {
    /**
     * The reply has stat 1, the master switch at status 1, a personal-center switch titled Gifts
     * and an empty login-guide object; the switch test edits only the master status, by string
     * replacement.
     */
    private static final String SWITCHES = "{\"stat\":1,\"data\":{\"masterSwitch\":{\"status\":1},"
            + "\"personalCenterSwitch\":{\"status\":1,\"title\":\"Gifts\"},\"loginGuideSwitch\":{}}}";
    private AccountTestKit.Server server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private void fetchSwitches() throws Exception {
        // The server's record is cleared first so that the await below can only be met by the
        // request this fetch sends, not by one from an earlier fetch; settle then lets the reply's
        // handling finish before the test reads the switches.
        server.forget();
        StarSwitchApi.fetchSwitch(new StarSwitchApi.StarSwitchCallback());
        await(() -> server.got("/V30/apiTask/switch") != null);
        AccountTestKit.settle();
    }

    /**
     * Builds an unfinished task whose type equals its id; a negative maxTimes gives a task the
     * loader drops.
     */
    private static String task(int id, int maxTimes) {
        return "{\"taskId\":" + id + ",\"taskType\":" + id + ",\"title\":\"T" + id + "\",\"buttonName\":\"Go\","
                + "\"isFinished\":0,\"maxTimes\":" + maxTimes + ",\"finishedTimes\":0}";
    }

    /**
     * Wraps the tasks in a reply with status 1 and code 10000, the code under which the loader
     * accepts a list.
     */
    private static String list(String... tasks) {
        return "{\"status\":1,\"code\":10000,\"data\":{\"taskList\":[" + String.join(",", tasks) + "]}}";
    }

    @Test
    public void browserStartFetchesAndKeepsTheSwitches() throws Exception {
        server = new AccountTestKit.Server().answer("/V30/apiTask/switch", SWITCHES);
        AppDriver.startBrowser();
        // The switches count as stored once the star_switch preference is non-empty.
        await(() -> !PreferenceUtils.getString(AppDriver.app(), "star_switch", "").isEmpty());
        assertTrue(StarSwitchUtils.isMasterSwitchOn());
        assertEquals("Gifts", StarSwitchUtils.getPersonalCenterSwitch().title);
        // This OEM build loads no task list from the server; the H5 task center supplies it.
        assertNull(server.got("/V30/apiTaskCenter/index"));
    }

    @Test
    public void switchRepliesThatFailOrCloseTheMasterSwitch() throws Exception {
        server = new AccountTestKit.Server().answer("/V30/apiTask/switch", SWITCHES);
        fetchSwitches();
        assertTrue(StarSwitchUtils.isMasterSwitchOn());

        // A reply with stat 0 leaves the previously stored switches in place, so the master switch
        // stays on.
        server.answer("/V30/apiTask/switch", "{\"stat\":0}");
        fetchSwitches();
        assertTrue(StarSwitchUtils.isMasterSwitchOn());

        // A stored show time of 5 lets the test see that closing the master switch resets the
        // personal-menu red packet time to 0.
        PreferenceUtils.putLong(AppDriver.app(), "my_menu_star_red_package_last_show_time", 5L);
        // Only the master switch's status changes, from 1 to 2. With it off, the personal-center
        // switch reads as null, while the empty login-guide object still yields a non-null switch.
        server.answer("/V30/apiTask/switch", SWITCHES.replace("{\"status\":1},\"personal", "{\"status\":2},\"personal"));
        fetchSwitches();
        assertFalse(StarSwitchUtils.isMasterSwitchOn());
        assertNull(StarSwitchUtils.getPersonalCenterSwitch());
        assertNotNull(StarSwitchUtils.getLoginGuideSwitch());
        assertEquals(0L, PreferenceUtils.getLong(AppDriver.app(), "my_menu_star_red_package_last_show_time", 0L));

        // With no reply body, the master switch keeps its last stored state and the manager still
        // holds a bean.
        server.answer("/V30/apiTask/switch", null);
        fetchSwitches();
        assertFalse(StarSwitchUtils.isMasterSwitchOn());
        assertNotNull(StarSwitchManager.getInstance().getBean());
    }

    @Test
    public void invalidTasksAreDroppedAndAListWithoutValidTasksIsRefused() throws Exception {
        server = new AccountTestKit.Server();
        // Only task 2 of the four survives. Task 3 lacks the button name and count fields, and
        // task 5 carries maxTimes -1.
        TaskCenterLoader.parseTaskList(list(task(2, 1), "{\"taskId\":3,\"taskType\":3,\"title\":\"No button\"}",
                task(5, -1), task(4, 1)));
        StarTaskCenterManager manager = StarTaskCenterManager.getInstance();
        assertEquals(1, manager.getTaskList().size());
        assertNotNull(manager.getTaskById(2));
        // Task 4 needs a signed-in user with the Planet app.
        assertNull(manager.getTaskById(4));

        // A list whose every task is dropped leaves no list at all, not an empty one.
        TaskCenterLoader.parseTaskList(list(task(5, -1)));
        assertNull(manager.getTaskList());
        // A reply with a code other than 10000 (here 10001) is not loaded, even with a valid task
        // inside.
        TaskCenterLoader.parseTaskList("{\"status\":1,\"code\":10001,\"data\":{\"taskList\":[" + task(2, 1) + "]}}");
        assertNull(manager.getTaskById(2));
    }

    @Test
    public void clearedTaskDataLeavesNoTaskBehind() throws Exception {
        server = new AccountTestKit.Server();
        // Tasks 11 and 25 have their own presence checks on the manager; task 13 is looked up by
        // id.
        TaskCenterLoader.parseTaskList(list(task(11, 1), task(13, 1), task(25, 1)));
        StarTaskCenterManager manager = StarTaskCenterManager.getInstance();
        assertTrue(manager.hasTaskEleven());
        assertTrue(manager.hasTaskTwentyFive());
        assertNotNull(manager.getTaskById(13));

        // clearTaskData must reset the dedicated flags as well as the lookup by id.
        manager.clearTaskData();
        assertFalse(manager.hasTaskEleven());
        assertFalse(manager.hasTaskTwentyFive());
        assertNull(manager.getTaskById(13));
    }
}
