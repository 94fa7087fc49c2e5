package com.veltetor.stats;

import static org.junit.Assert.assertEquals;

import com.veltetor.AppDriver;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start reports the signed-in user (passid and user id) to the statistics SDK. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoReportTest {
    @Test
    public void theStartReportsTheSignedInUser() throws Exception {
        AccountManager.getInstance().saveAccount("u-9", "p-42", "reader", "Reader", "13800000000");
        AccountManager.saveUserCookie("I=cookie");
        AppDriver.startBrowser();
        JSONObject user = null;
        for (StatsReporter.Event event : StatsReporter.getRecordedEvents()) {
            if ("user_info".equals(event.id)) {
                user = new JSONObject(event.label);
            }
        }
        assertEquals("p-42", user.getString("passid"));
        assertEquals("u-9", user.getString("userid"));
    }
}
