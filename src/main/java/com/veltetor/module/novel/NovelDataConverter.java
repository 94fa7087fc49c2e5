/*
 * Converts the novel home page model to and from its cache entity. Banner, notice, bookshelf and
 * block are stored as JSON text. Nodes are split by itemType into five JSON columns and joined
 * again on the way back. The entity's type is the page's gender, which falls back to the saved
 * gender preference.
 */
package com.veltetor.module.novel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.module.novel.model.NovelHomeBlockModel;
import com.veltetor.module.novel.model.NovelHomeDataModel;
import com.veltetor.module.novel.model.NovelHomeNodesModel;
import com.veltetor.module.novel.model.db.NovelHomeDataEntity;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the novel home page into its cache row (each section as JSON, the book lists by kind)
 * and back. The row's type is the page's gender, male or female.
 */
public class NovelDataConverter {

    public static NovelHomeDataEntity toCacheEntity(NovelHomeDataModel data) {
        NovelHomeDataEntity entity = new NovelHomeDataEntity();
        // The gender is taken from the page's nodes, and any value other than female or male is
        // replaced below.
        String gender = NovelHomeBlockModel.fetchGenderFromNovelHomeNodesModels(data);
        if (!TextUtils.equals(gender, NovelHomeBlockModel.GENDER_FEMALE) && !TextUtils.equals(gender, NovelHomeBlockModel.GENDER_MALE)) {
            // Only a saved preference equal to the female value gives female; any other saved
            // value, or the default when none is saved, gives male.
            gender = TextUtils.equals(NovelHomeBlockModel.GENDER_FEMALE, PreferenceUtils.getString(Browser.getApplication(),
                    NovelHomeBlockModel.GENDER_TYPE, NovelHomeBlockModel.GENDER_DEFAULT))
                    ? NovelHomeBlockModel.GENDER_FEMALE : NovelHomeBlockModel.GENDER_MALE;
        }
        entity.type = gender;
        entity.banner = toJson(data.banner);
        entity.notice = toJson(data.notice);
        entity.bookshelves = toJson(data.bookshelf);
        entity.block = toJson(data.block);
        // Only these five item types are stored, so nodes of any other itemType are dropped from
        // the cache.
        entity.nodeHot = toJson(nodesOf(data.nodes, NovelHomeBlockModel.TYPE_RECOMMENDATION));
        entity.nodeFree = toJson(nodesOf(data.nodes, NovelHomeBlockModel.TYPE_FREE_FOR_LIMITED_TIME));
        entity.nodeFinished = toJson(nodesOf(data.nodes, NovelHomeBlockModel.TYPE_SMOOTH_READING));
        entity.nodeEssence = toJson(nodesOf(data.nodes, NovelHomeBlockModel.TYPE_HIGH_QUALITY_PUBLICATION));
        entity.ranking = toJson(nodesOf(data.nodes, NovelHomeBlockModel.TYPE_EVERYONE_READING));
        return entity;
    }

    public static NovelHomeDataModel toHomeData(NovelHomeDataEntity entity) {
        // A missing cache row gives null, not an empty model.
        if (entity == null) {
            return null;
        }
        NovelHomeDataModel data = new NovelHomeDataModel();
        data.banner = parseList(entity.banner, NovelHomeDataModel.Banner.class);
        // An empty or null notice column gives a null notice.
        data.notice = TextUtils.isEmpty(entity.notice) ? null : JSON.parseObject(entity.notice, NovelHomeDataModel.Notice.class);
        data.bookshelf = parseList(entity.bookshelves, NovelsBookshelfEntity.class);
        data.block = parseList(entity.block, NovelHomeDataModel.Block.class);
        // Nodes come back grouped in this fixed order, not their original order; for example, a
        // free node followed by a hot node returns as hot, then free.
        data.nodes = new ArrayList<>();
        for (String nodes : new String[]{entity.nodeHot, entity.nodeFree, entity.nodeFinished, entity.nodeEssence, entity.ranking}) {
            List<NovelHomeNodesModel> list = parseList(nodes, NovelHomeNodesModel.class);
            if (list != null) {
                data.nodes.addAll(list);
            }
        }
        return data;
    }

    /**
     * Returns an empty list, never null, for null input or no match. So toJson writes "[]" for an
     * empty kind, and parseList then gives an empty list, not null.
     */
    private static List<NovelHomeNodesModel> nodesOf(List<NovelHomeNodesModel> nodes, int itemType) {
        List<NovelHomeNodesModel> list = new ArrayList<>();
        if (nodes != null) {
            for (NovelHomeNodesModel node : nodes) {
                // Null entries are skipped.
                if (node != null && node.itemType == itemType) {
                    list.add(node);
                }
            }
        }
        return list;
    }

    private static String toJson(Object value) {
        // Null stays null, so a missing section is stored as a null column.
        return value == null ? null : JSON.toJSONString(value);
    }

    private static <T> List<T> parseList(String json, Class<T> type) {
        // Null or empty text gives null rather than an empty list; callers check for null before
        // using the result.
        return TextUtils.isEmpty(json) ? null : JSON.parseArray(json, type);
    }
}
