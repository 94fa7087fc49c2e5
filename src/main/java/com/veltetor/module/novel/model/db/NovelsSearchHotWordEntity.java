/*
 * Holds one search hot word. getHotWord returns an empty string instead of null, though the public
 * field can still hold null.
 */
package com.veltetor.module.novel.model.db;

public class NovelsSearchHotWordEntity {

    public String hotWord;

    public NovelsSearchHotWordEntity(String hotWord) {
        this.hotWord = hotWord;
    }

    public NovelsSearchHotWordEntity() {
        super();
    }

    public String getHotWord() {
        return hotWord == null ? "" : hotWord;
    }

    public void setHotWord(String hotWord) {
        this.hotWord = hotWord;
    }
}
