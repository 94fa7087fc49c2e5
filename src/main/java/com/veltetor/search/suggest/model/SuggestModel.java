/*
 * Base suggestion row that implements SuggestInfo over public fields. Title, tag, type and news id
 * are returned as stored. The app-specific getters (app info, confirm button, item and confirm
 * URLs, id, source, recommendation type, open rules, deeplink package, jumps) answer null or -1,
 * so a subclass overrides only what its own source provides.
 */
package com.veltetor.search.suggest.model;

import android.text.TextUtils;

import com.veltetor.jump.JumpBean;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.webframe.WebUrlUtils;

public class SuggestModel implements SuggestInfo {
    /**
     * Type codes that SuggestItemModel's constructors assign and its getters test to pick a
     * backing source.
     */
    public static final int TYPE_QQSTORE = 7;
    public static final int TYPE_BAIDU_FEED = 11;
    public static final int TYPE_BAIDU_FEED_VIDEO = 12;

    public String htmlTitle;

    public String url;

    public String description;

    public String tag;

    public int type;

    public String newsId;

    public int source;

    /**
     * choose is valid url string(not blank and openable)
     *
     * @return default string or valid string
     */
    public String chooseValid(String string, String defaultString) {
        // A null or empty string returns defaultString before WebUrlUtils.isValidUrl is called;
        // otherwise the string is kept only if that check passes.
        return TextUtils.isEmpty(string) || !WebUrlUtils.isValidUrl(string) ? defaultString : string;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getConfirmButton() {
        return null;
    }

    @Override
    public String getTitle() {
        return htmlTitle;
    }

    /**
     * The description slot carries the url field.
     */
    @Override
    public String getDescription() {
        return url;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * A null or empty url falls back to the raw htmlTitle, markup included.
     */
    @Override
    public String getUrl() {
        return TextUtils.isEmpty(url) ? (htmlTitle) : url;
    }

    @Override
    public String getTitleText() {
        return htmlTitle;
    }

    public QQAppBodyBO.QQAppInfoBO getQQAppInfo(){
        return null;
    }

    public String getItemUrl() {
        return null;
    }

    @Override
    public String getNewsId() {
        return newsId;
    }

    public String getConfirmUrl(){
        return null;
    }

    /**
     * -1 means no id; the stored source field is not read by getSource either.
     */
    public int getId() {
        return -1;
    }

    public int getSource() {
        return -1;
    }

    @Override
    public String getRecomType() {
        return null;
    }

    public String getItemOpenRule() {
        return null;
    }

    public String getButtonOpenRule() {
        return null;
    }


    public String getDeeplinkPackageName() {
        return null;
    }

    public JumpBean getItemJump(){
        return null;
    }

    public JumpBean getButtonJump(){
        return null;
    }
}
