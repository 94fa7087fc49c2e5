package com.veltetor.module.novel.model;

/**
 * Where the reader stopped in a book of the server's bookshelf.
 */
public class NovelsBookshelfReadRecordModel {
    public int order;
    public String title;
    public String tocId;
    public String tocName;
    public int wordIndex;
    /** ISO time, e.g. 2019-05-01T08:00:00.000Z. */
    public String updated;
}
