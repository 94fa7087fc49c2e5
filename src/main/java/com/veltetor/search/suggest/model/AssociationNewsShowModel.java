package com.veltetor.search.suggest.model;

/**
 * One news row of the suggestion list.
 */
public class AssociationNewsShowModel {
    public boolean showMore;
    public boolean atFirst;
    public AssociationNewsItemModel basicShowItem;
}
