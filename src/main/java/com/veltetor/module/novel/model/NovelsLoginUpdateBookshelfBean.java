package com.veltetor.module.novel.model;

import java.util.List;

/**
 * The novel server's bookshelf reply; code TOKEN_INVALID asks for a new login token.
 */
public class NovelsLoginUpdateBookshelfBean {
    public boolean ok;
    public String code;
    public List<NovelsBookshelfModel> bookshelf;
}
