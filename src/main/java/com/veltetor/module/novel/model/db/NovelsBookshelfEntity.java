/*
 * Bookshelf entry that combines book metadata with reading progress. It is built from a
 * NovelsBookshelfModel or a NovelsLocalStorageShelfModel, and each source fills a different subset
 * of fields. The NovelsBookshelfModel constructor parses timestamp text into long values through
 * DateUtil and copies progress only when a read record exists. Identity is the id string alone:
 * equals and hashCode ignore every other field, so two entries for the same book compare equal
 * even when their progress differs.
 */
package com.veltetor.module.novel.model.db;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.base.utils.DateUtil;
import com.veltetor.module.novel.model.NovelsBookshelfModel;
import com.veltetor.module.novel.model.NovelsBookshelfReadRecordModel;
import com.veltetor.module.novel.model.NovelsLocalStorageShelfModel;

public class NovelsBookshelfEntity {

    /**
     * fastjson maps the JSON key "_id" onto this field in both directions.
     */
    @JSONField(name = "_id")
    public String id;

    public String title;
    public String author;
    public String shortIntro;
    public String cover;
    public double retentionRatio;
    public long updated;
    public int chaptersCount;
    public String lastChapter;
    public int latelyFollower;


    public int order;
    public String orderTitle;
    public String tocId;
    public String tocName;
    public int wordIndex;
    public long user_updated;

    // 是否删除
    public int deleteFlag;

    // 是否推荐
    public int recommendFlag;

    /**
     * Leaves every field at its Java default. id stays null, which getId reports as an empty
     * string.
     */
    public NovelsBookshelfEntity() {
        super();
    }

    /**
     * Parameters follow field declaration order, so neighbouring int or String arguments can be
     * swapped without a compile error.
     */
    public NovelsBookshelfEntity(String id, String title, String author, String shortIntro, String cover, double retentionRatio,
                                 long updated, int chaptersCount, String lastChapter, int latelyFollower, int order,
                                 String orderTitle, String tocId, String tocName, int wordIndex, long user_updated,
                                 int deleteFlag, int recommendFlag) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.shortIntro = shortIntro;
        this.cover = cover;
        this.retentionRatio = retentionRatio;
        this.updated = updated;
        this.chaptersCount = chaptersCount;
        this.lastChapter = lastChapter;
        this.latelyFollower = latelyFollower;
        this.order = order;
        this.orderTitle = orderTitle;
        this.tocId = tocId;
        this.tocName = tocName;
        this.wordIndex = wordIndex;
        this.user_updated = user_updated;
        this.deleteFlag = deleteFlag;
        this.recommendFlag = recommendFlag;
    }

    /**
     * A null book yields an entry with all defaults and a null id. shortIntro, retentionRatio,
     * latelyFollower, deleteFlag and recommendFlag are never copied here and stay at 0 or null.
     */
    public NovelsBookshelfEntity(NovelsBookshelfModel book) {
        if (book == null) {
            return;
        }

        this.setId(book.id);
        this.setTitle(book.title);
        this.setAuthor(book.author);
        this.setCover(book.cover);
        this.setChaptersCount(book.chaptersCount);
        this.setLastChapter(book.lastChapter);
        // In the pattern, the quoted T and Z are literal characters, so the text must carry
        // exactly those separators plus three-digit milliseconds.
        this.setUpdated(DateUtil.parseTime(book.updated, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

        NovelsBookshelfReadRecordModel readRecord = book.readRecord;
        // Without a read record, order, wordIndex and user_updated stay 0, and orderTitle, tocId
        // and tocName stay null.
        if (readRecord != null) {
            this.setOrder(readRecord.order);
            this.setOrderTitle(readRecord.title);
            this.setTocId(readRecord.tocId);
            this.setTocName(readRecord.tocName);
            this.setWordIndex(readRecord.wordIndex);
            if (readRecord.updated != null) {
                this.setUser_updated(DateUtil.parseTime(readRecord.updated, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            } else {
                // 阅读记录没有 updated 值时，用书的 created 时间代替
                this.setUser_updated(DateUtil.parseTime(book.created, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            }
        }
    }

    /**
     * A local record supplies only id, cover, title and chapter index, plus the read time when a
     * read record exists. chapterIndexCache becomes order, and the read time goes straight into
     * user_updated with no date parsing, unlike the other source.
     */
    public NovelsBookshelfEntity(NovelsLocalStorageShelfModel novels) {
        if (novels == null) {
            return;
        }

        this.setId(novels.id);
        this.setCover(novels.cover);
        this.setTitle(novels.title);
        this.setOrder(novels.chapterIndexCache);
        if (novels.readRecord != null) {
            this.setUser_updated(novels.readRecord.updated);
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof NovelsBookshelfEntity)) {
            return false;
        }

        NovelsBookshelfEntity book = (NovelsBookshelfEntity) obj;

        // Two entries match only when both ids are non-null and equal. An entry with a null id
        // matches nothing through equals.
        return this.id != null && book.id != null && this.id.equals(book.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hash codes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Substitutes an empty string for null, while the field itself, equals and hashCode still see
     * null.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public double getRetentionRatio() {
        return retentionRatio;
    }

    public void setRetentionRatio(double retentionRatio) {
        this.retentionRatio = retentionRatio;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(int latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getTocId() {
        return tocId;
    }

    public void setTocId(String tocId) {
        this.tocId = tocId;
    }

    public String getTocName() {
        return tocName;
    }

    public void setTocName(String tocName) {
        this.tocName = tocName;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    public long getUser_updated() {
        return user_updated;
    }

    public void setUser_updated(long user_updated) {
        this.user_updated = user_updated;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public int getRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(int recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

}
