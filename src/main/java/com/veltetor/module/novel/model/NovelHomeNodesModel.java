package com.veltetor.module.novel.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A list of books on the novel home page (recommended, free for a limited time, ...). signNodes
 * sets itemType from the title; a title it does not know keeps the "everyone is reading" style.
 */
public class NovelHomeNodesModel {
    public String title;
    public String url;
    public List<Book> books;
    public int itemType = NovelHomeBlockModel.TYPE_EVERYONE_READING;

    public static class Book {
        @JSONField(name = "_id")
        public String id;
        public String title;
        public String author;
        public String cover;
        public String shortIntro;
        /** male or female. */
        public String sex;
        public String url;
    }
}
