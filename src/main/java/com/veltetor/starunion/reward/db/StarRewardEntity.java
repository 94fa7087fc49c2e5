/*
 * Plain data holder for one row of the reward table, with public fields, getters and setters, and
 * an all-fields constructor for loading rows.
 */
package com.veltetor.starunion.reward.db;

public class StarRewardEntity {
    public Long id;
    public String key;
    public int type;
    // 本地记录时间
    public Long time;
    /**
     * recordHit in RewardDbManager sets key, type, time and count, starting count at 1; it leaves
     * timestamp untouched.
     */
    public int count;
    /**
     * Primitive, so it defaults to 0 when the no-argument constructor is used.
     */
    public long timestamp;

    public StarRewardEntity(Long id, String key, int type, Long time, int count,
                            long timestamp) {
        this.id = id;
        this.key = key;
        this.type = type;
        this.time = time;
        this.count = count;
        this.timestamp = timestamp;
    }
    /**
     * Used by recordHit, which then sets the fields one by one.
     */
    public StarRewardEntity() {
    }

    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }
    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public Long getTime() {
        return this.time;
    }
    public void setTime(Long time) {
        this.time = time;
    }

    public int getCount() {
        return this.count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
