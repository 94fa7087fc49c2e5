package com.veltetor.search.suggest.model;

import java.util.List;

/**
 * The short-video row of the suggestion list: the first page of videos.
 */
public class AssociationVideoShowModel {
    public boolean showMore;
    public List<AssociationNewsItemModel> basicShowList;
}
