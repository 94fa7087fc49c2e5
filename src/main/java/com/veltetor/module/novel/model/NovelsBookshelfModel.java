package com.veltetor.module.novel.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A book of the bookshelf as the novel server sends it.
 */
public class NovelsBookshelfModel {
    @JSONField(name = "_id")
    public String id;
    public String title;
    public String author;
    public String cover;
    public int chaptersCount;
    public String lastChapter;
    /** ISO times, e.g. 2019-05-01T08:00:00.000Z. */
    public String updated;
    public String created;
    public NovelsBookshelfReadRecordModel readRecord;
}
