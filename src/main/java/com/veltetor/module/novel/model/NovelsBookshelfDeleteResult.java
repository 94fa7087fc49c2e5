package com.veltetor.module.novel.model;

/**
 * The novel server's reply to removing books from the shelf.
 */
public class NovelsBookshelfDeleteResult {
    public boolean ok;
    public String code;
}
