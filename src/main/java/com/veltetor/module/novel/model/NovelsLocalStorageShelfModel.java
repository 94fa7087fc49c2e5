package com.veltetor.module.novel.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A book of the shelf that the reader page keeps in its local storage.
 */
public class NovelsLocalStorageShelfModel {
    @JSONField(name = "_id")
    public String id;
    public String cover;
    public String title;
    public int chapterIndexCache;
    public ReadRecord readRecord;

    public static class ReadRecord {
        /** Milliseconds since 1970. */
        public long updated;
    }
}
