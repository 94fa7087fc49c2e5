package com.veltetor.module.novel.model;

/**
 * The novel home page's reply.
 */
public class NovelHomeBean {
    public NovelHomeDataModel data;
}
