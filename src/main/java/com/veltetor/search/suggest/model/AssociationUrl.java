package com.veltetor.search.suggest.model;

import com.veltetor.base.model.INoProGuard;

/**
 * A site suggested by the association API.
 */
public class AssociationUrl implements INoProGuard {
    public String title;
    public String url;
}
