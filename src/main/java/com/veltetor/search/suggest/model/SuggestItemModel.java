/*
 * Puts one of several backing sources behind the SuggestModel getters: an AssociationItem
 * (TYPE_QQSTORE), a news show model (TYPE_BAIDU_FEED), a video show model (TYPE_BAIDU_FEED_VIDEO),
 * or plain title, url and type fields. Each constructor sets both the source and the type. Each
 * getter checks the type and whether the matching source is non-null, reads from that source, and
 * otherwise falls back to SuggestModel or returns null or -1. Because type is a public field,
 * changing it after construction switches which branch the getters take.
 */
package com.veltetor.search.suggest.model;

import android.text.Html;
import android.text.TextUtils;

import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.jump.JumpBean;
import com.veltetor.qqstore.model.QQAppBodyBO;

import java.util.ArrayList;
import java.util.List;

public class SuggestItemModel extends SuggestModel {

    private AssociationItem associationItem;

    private AssociationNewsShowModel newsShowModel;

    private AssociationVideoShowModel videoShowModel;

    /**
     * Passing null leaves associationItem null, so every app getter falls back even though type is
     * TYPE_QQSTORE.
     */
    public SuggestItemModel(AssociationItem mModel) {
        associationItem = mModel;
        type = TYPE_QQSTORE;
    }

    public SuggestItemModel(AssociationNewsShowModel model) {
        newsShowModel = model;
        type = TYPE_BAIDU_FEED;
    }

    public SuggestItemModel(AssociationVideoShowModel model) {
        videoShowModel = model;
        type = TYPE_BAIDU_FEED_VIDEO;
    }

    /**
     * htmlTitle may contain HTML markup: getTitleText strips it, while getTitle returns it
     * unchanged.
     */
    public SuggestItemModel(String title, String url, int type) {
        this.htmlTitle = title;
        this.url = url;
        this.type = type;
    }

    public SuggestItemModel(String title, String url, int type,String tag) {
        this(title,url,type);
        this.tag = tag;
    }

    /**
     * Builds a fresh copy through AssociationItem.convert on each call without checking type;
     * returns null when there is no association item.
     */
    @Override
    public QQAppBodyBO.QQAppInfoBO getQQAppInfo() {
        return associationItem != null ? associationItem.convert() : null;
    }

    /**
     * Returns the app title, the news item title, or htmlTitle rendered through Html.fromHtml and
     * turned back into a String; for example, "<b>abc</b>" gives "abc". The video type has no
     * branch here and uses htmlTitle.
     */
    @Override
    public String getTitleText() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.title;
        }

        if(type == TYPE_BAIDU_FEED && newsShowModel != null && newsShowModel.basicShowItem!=null){
            return newsShowModel.basicShowItem.title;
        }

        return htmlTitle != null ? Html.fromHtml(htmlTitle).toString() : null;
    }

    /**
     * In the fallback case, an empty url returns the plain title text instead. Unlike
     * SuggestModel.getUrl, the markup is stripped first.
     */
    @Override
    public String getUrl() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.url;
        }
        if(type == TYPE_BAIDU_FEED && newsShowModel != null && newsShowModel.basicShowItem!=null){
            return newsShowModel.basicShowItem.url;
        }
        String title = getTitleText();
        if (TextUtils.isEmpty(url)) {
            return title;
        }
        return url;
    }

    @Override
    public String getTitle() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.title;
        }
        if(type == TYPE_BAIDU_FEED && newsShowModel != null && newsShowModel.basicShowItem!=null){
            return newsShowModel.basicShowItem.title;
        }

        return super.getTitle();
    }

    @Override
    public int getType() {
        return super.getType();
    }

    /**
     * News items report their url as the description, as SuggestModel does for plain items.
     */
    @Override
    public String getDescription() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.contentOne;
        }
        if(type == TYPE_BAIDU_FEED && newsShowModel != null && newsShowModel.basicShowItem!=null){
            return newsShowModel.basicShowItem.url;
        }
        return super.getDescription();
    }

    @Override
    public String getTag() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.tag;
        }
        if(type == TYPE_BAIDU_FEED && newsShowModel != null && newsShowModel.basicShowItem!=null){
            return newsShowModel.basicShowItem.newstag;
        }
        return super.getTag();
    }

    /**
     * The second content line, which convert() passes on as the file size; null for every other
     * item.
     */
    public String getContentTwo() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.contentTwo;
        }
        return null;
    }

    @Override
    public String getConfirmButton() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.confirmButton;
        }
        return null;
    }

    @Override
    public String getItemUrl() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.url;
        }
        return null;
    }

    @Override
    public String getConfirmUrl(){
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.confirmUrl;
        }
        return null;
    }

    /**
     * -1 means no association item is in use; getSource follows the same rule.
     */
    @Override
    public int getId() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.id;
        }
        return -1;
    }

    @Override
    public int getSource() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.source;
        }
        return -1;
    }

    @Override
    public String getRecomType() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.recomType;
        }
        return null;
    }

    @Override
    public String getItemOpenRule() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.itemOpenRule;
        }
        return null;
    }

    @Override
    public String getButtonOpenRule() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.buttonOpenRule;
        }
        return null;
    }

    @Override
    public String getDeeplinkPackageName() {
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.deeplinkPackageName;
        }
        return null;
    }

    @Override
    public JumpBean getItemJump(){
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.itemJump;
        }
        return null;
    }

    @Override
    public JumpBean getButtonJump(){
        if (associationItem != null && type == TYPE_QQSTORE) {
            return associationItem.buttonJump;
        }
        return null;
    }

    /**
     * A news item without basicShowItem falls back to the stored newsId field.
     */
    @Override
    public String getNewsId() {
        if(type == TYPE_BAIDU_FEED && newsShowModel != null && newsShowModel.basicShowItem!=null){
            return newsShowModel.basicShowItem.newsId;
        }
        return super.getNewsId();
    }

    /**
     * Never returns null: a fresh empty list is returned when the type is not video or the list is
     * missing or empty, so callers can iterate directly. The non-empty case returns the model's
     * own list.
     */
    public List<AssociationNewsItemModel> getVideoNewsList(){
        if(type == TYPE_BAIDU_FEED_VIDEO && videoShowModel != null && !CollectionUtils.isEmpty(videoShowModel.basicShowList)){
            return videoShowModel.basicShowList;
        }
        return new ArrayList<>();
    }

    /**
     * Reads showMore from the show model that matches the type. A news item without basicShowItem,
     * or a video item with no list, reports false even if showMore is set.
     */
    public boolean hasShowMore(){
        if(type == TYPE_BAIDU_FEED && newsShowModel != null && newsShowModel.basicShowItem!=null){
            return newsShowModel.showMore;
        }
        if(type == TYPE_BAIDU_FEED_VIDEO && videoShowModel != null && !CollectionUtils.isEmpty(videoShowModel.basicShowList)){
            return videoShowModel.showMore;
        }
        return false;
    }

    /**
     * Only news items with a basicShowItem can report atFirst; every other item answers false.
     */
    public boolean isAtFirst(){
        if(type == TYPE_BAIDU_FEED && newsShowModel != null && newsShowModel.basicShowItem!=null){
            return newsShowModel.atFirst;
        }
        return false;
    }

    public AssociationItem getAssociationItem() {
        return associationItem;
    }

    public AssociationNewsShowModel getNewsShowModel() {
        return newsShowModel;
    }
}
