/*
 * Describes the home page as a list of typed blocks and sorts server nodes into those types.
 * getNovelHomeBlockModelList builds the fixed block list. signNodes tags each node's itemType by
 * comparing its title with localized string resources. fetchGenderFromNovelHomeNodesModels then
 * reads those itemType values to take the gender from the first book of the first qualifying node.
 * The gender lookup therefore depends on itemType having been set, as signNodes does, before it
 * runs.
 */
package com.veltetor.module.novel.model;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.R;

import java.util.ArrayList;
import java.util.List;

public class NovelHomeBlockModel {

    public static final int TYPE_ERROR = -1;
    public static final int TYPE_GENDER_SELECTION = 1;  // 性别选择
    public static final int TYPE_BANNER = 2; // 轮播图
    public static final int TYPE_NOTICE = 3; // 公告
    public static final int TYPE_ACCOUNT_AND_SEARCH = 4;
    public static final int TYPE_BOOKSHELVES = 5;   // 书架
    public static final int TYPE_BLOCK = 6;   // 版块
    public static final int TYPE_RECOMMENDATION = 7;  // 推荐
    public static final int TYPE_FREE_FOR_LIMITED_TIME = 8; // 限时免费
    public static final int TYPE_SMOOTH_READING = 9;    // 流畅阅读
    public static final int TYPE_HIGH_QUALITY_PUBLICATION = 10; // 精品出版
    public static final int TYPE_EVERYONE_READING = 11; // 大家正在读

    public static final String GENDER_TYPE = "genderType";
    public static final String GENDER_MALE = "male";  // 男频
    public static final String GENDER_FEMALE = "female";    // 女频
    /**
     * Returned by fetchGenderFromNovelHomeNodesModels whenever no non-empty sex value is found.
     */
    public static final String GENDER_DEFAULT = "default";  // 默认


    /**
     * The initial value 1 equals TYPE_GENDER_SELECTION, but the only constructor always overwrites
     * it.
     */
    public int itemType = 1;

    public NovelHomeBlockModel(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Returns a new mutable list on each call, with one block for each type value from 1 to 11 in
     * ascending order. TYPE_ERROR is not included.
     */
    public static List<NovelHomeBlockModel> getNovelHomeBlockModelList() {
        List<NovelHomeBlockModel> novelHomeBlockModelList = new ArrayList<>();
        NovelHomeBlockModel novelHomeBlockModel1 = new NovelHomeBlockModel(TYPE_GENDER_SELECTION);
        novelHomeBlockModelList.add(novelHomeBlockModel1);
        NovelHomeBlockModel novelHomeBlockModel2 = new NovelHomeBlockModel(TYPE_BANNER);
        novelHomeBlockModelList.add(novelHomeBlockModel2);
        NovelHomeBlockModel novelHomeBlockModel3 = new NovelHomeBlockModel(TYPE_NOTICE);
        novelHomeBlockModelList.add(novelHomeBlockModel3);
        NovelHomeBlockModel novelHomeBlockModel4 = new NovelHomeBlockModel(TYPE_ACCOUNT_AND_SEARCH);
        novelHomeBlockModelList.add(novelHomeBlockModel4);
        NovelHomeBlockModel novelHomeBlockModel5 = new NovelHomeBlockModel(TYPE_BOOKSHELVES);
        novelHomeBlockModelList.add(novelHomeBlockModel5);
        NovelHomeBlockModel novelHomeBlockModel6 = new NovelHomeBlockModel(TYPE_BLOCK);
        novelHomeBlockModelList.add(novelHomeBlockModel6);

        NovelHomeBlockModel novelHomeBlockModel7 = new NovelHomeBlockModel(TYPE_RECOMMENDATION);
        novelHomeBlockModelList.add(novelHomeBlockModel7);
        NovelHomeBlockModel novelHomeBlockModel8 = new NovelHomeBlockModel(TYPE_FREE_FOR_LIMITED_TIME);
        novelHomeBlockModelList.add(novelHomeBlockModel8);
        NovelHomeBlockModel novelHomeBlockModel9 = new NovelHomeBlockModel(TYPE_SMOOTH_READING);
        novelHomeBlockModelList.add(novelHomeBlockModel9);
        NovelHomeBlockModel novelHomeBlockModel10 = new NovelHomeBlockModel(TYPE_HIGH_QUALITY_PUBLICATION);
        novelHomeBlockModelList.add(novelHomeBlockModel10);
        NovelHomeBlockModel novelHomeBlockModel11 = new NovelHomeBlockModel(TYPE_EVERYONE_READING);
        novelHomeBlockModelList.add(novelHomeBlockModel11);
        return novelHomeBlockModelList;
    }

    /**
     * Changes the nodes in place. Boy and girl title variants map to the same type, and
     * high-quality publication has a single title. A node whose title matches nothing keeps its
     * current itemType. A null or empty list is ignored, and null entries are skipped.
     */
    public static void signNodes(List<NovelHomeNodesModel> nodesList) {
        if (nodesList == null || nodesList.size() == 0) {
            return;
        }

        for (NovelHomeNodesModel node : nodesList) {
            if (node == null) {
                continue;
            }

            // The comparison is exact and case-sensitive, against resources resolved for the
            // current configuration, so a reworded or padded server title falls through with its
            // itemType unchanged. Branches are tried in order, and the first match wins.
            if (TextUtils.equals(Browser.getApplication().getString(R.string.novel_recommendation_boy), node.title)
                    || TextUtils.equals(Browser.getApplication().getString(R.string.novel_recommendation_girl), node.title)) { // 推荐
                node.itemType = NovelHomeBlockModel.TYPE_RECOMMENDATION;
            } else if (TextUtils.equals(Browser.getApplication().getString(R.string.novel_free_for_limited_time_boy), node.title)
                    || TextUtils.equals(Browser.getApplication().getString(R.string.novel_free_for_limited_time_girl), node.title)) { // 限时免费
                node.itemType = NovelHomeBlockModel.TYPE_FREE_FOR_LIMITED_TIME;
            } else if (TextUtils.equals(Browser.getApplication().getString(R.string.novel_smooth_reading_boy), node.title)
                    || TextUtils.equals(Browser.getApplication().getString(R.string.novel_smooth_reading_girl), node.title)) { // 流畅阅读
                node.itemType = NovelHomeBlockModel.TYPE_SMOOTH_READING;
            } else if (TextUtils.equals(Browser.getApplication().getString(R.string.novel_high_quality_publication), node.title)) { // 精品出版
                node.itemType = NovelHomeBlockModel.TYPE_HIGH_QUALITY_PUBLICATION;
            }
        }
    }

    /**
     * 从node列表中提取性别
     * @param data
     */
    public static String fetchGenderFromNovelHomeNodesModels(NovelHomeDataModel data) {
        // Missing data or a missing node list yields GENDER_DEFAULT rather than null.
        if (data == null || data.nodes == null) {
            return NovelHomeBlockModel.GENDER_DEFAULT;
        }

        for (NovelHomeNodesModel nodesModel : data.nodes) {

            if (nodesModel == null) {
                continue;
            }

            // Only recommendation, limited-time-free and smooth-reading nodes are consulted.
            // High-quality publication and untagged nodes are passed over.
            if (nodesModel.itemType == NovelHomeBlockModel.TYPE_RECOMMENDATION
                    || nodesModel.itemType == NovelHomeBlockModel.TYPE_FREE_FOR_LIMITED_TIME
                    || nodesModel.itemType == NovelHomeBlockModel.TYPE_SMOOTH_READING) {

                // The first qualifying node with a non-null first book decides the result, and
                // later nodes are not examined even if that book's sex is empty. Example: with
                // nodes [recommendation with no books, free whose first book has sex "female"],
                // the result is "female". If that sex were "", the result would be GENDER_DEFAULT
                // without looking further.
                if (nodesModel.books != null && nodesModel.books.size() > 0 && nodesModel.books.get(0) != null) {

                    if (TextUtils.isEmpty(nodesModel.books.get(0).sex)) {
                        return NovelHomeBlockModel.GENDER_DEFAULT;
                    } else {
                        // The raw sex string is returned without checking it against GENDER_MALE
                        // or GENDER_FEMALE.
                        return nodesModel.books.get(0).sex;
                    }
                }
            }

        }

        // Reached when no qualifying node has a non-null first book.
        return NovelHomeBlockModel.GENDER_DEFAULT;
    }

}
