package com.veltetor.search.suggest.model;

/**
 * One suggestion row. getType tells the kinds apart, see the TYPE_ constants in SuggestModel.
 */
public interface SuggestInfo {
    String getTitle();
    // 描述内容
    String getDescription();

    // real web url
    String getUrl();

    int getType();

    /**
     * title, eg:that title without tag
     *
     * @return null or that title
     */
    String getTitleText();

    String getNewsId();

    String getTag();

    String getConfirmButton();

    String getRecomType();
}
