/*
 * Turns JSON-convertible records into parameter strings for three fixed type codes through
 * ParamBuilder, forwards a record's JSON to StatsReporter, and checks two integer result fields.
 */
package com.veltetor.starunion.reward;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.starunion.reward.model.JsonConvertible;
import com.veltetor.starunion.utils.ParamBuilder;

import org.json.JSONObject;

public class TaskRecordEncoder {
    /**
     * A null record gives an empty string, while a record whose toJson returns null still reaches
     * ParamBuilder with null.
     */
    public static String encodeTaskType11(JsonConvertible record) {
        if (record == null) {
            return "";
        }

        return ParamBuilder.buildEncryptedParams(11, record.toJson());
    }

    public static String encodeTaskType2(JsonConvertible record) {
        if (record == null) {
            return "";
        }

        return ParamBuilder.buildEncryptedParams(2, record.toJson());
    }

    public static String encodeTaskType13(JsonConvertible record) {
        if (record == null) {
            return "";
        }

        return ParamBuilder.buildEncryptedParams(13, record.toJson());
    }

    public static void reportStats(JsonConvertible statsSource) {
        if (statsSource == null) {
            return;
        }

        JSONObject json = statsSource.toJson();
        if (json == null) {
            return;
        }

        StatsReporter.report(json);
    }

    /**
     * Any positive status counts as valid; zero and negatives do not.
     */
    public static boolean isScheduleStatusValid(int resultScheduleStatus) {
        return resultScheduleStatus > 0;
    }

    /**
     * Only the exact value 8 counts as finished.
     */
    public static boolean isTaskFinished(int resultTaskFinish) {
        return resultTaskFinish == 8;
    }
}
