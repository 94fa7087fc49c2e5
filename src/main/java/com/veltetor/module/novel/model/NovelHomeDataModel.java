package com.veltetor.module.novel.model;

import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import java.util.List;

/**
 * The sections of the novel home page.
 */
public class NovelHomeDataModel {
    public List<Banner> banner;
    public Notice notice;
    public List<NovelsBookshelfEntity> bookshelf;
    public List<Block> block;
    public List<NovelHomeNodesModel> nodes;

    public static class Banner {
        public String image;
        public String url;
        public String title;
    }

    public static class Notice {
        public String title;
        public String url;
    }

    /** An entry of the channel grid (e.g. ranking, categories). */
    public static class Block {
        public String title;
        public String icon;
        public String url;
    }
}
