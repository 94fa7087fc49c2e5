/*
 * Holds the parsed hot word response and turns its entries into HotWordsEntity rows in convert,
 * tagging each with the caller's type and marking which titles appear in the caller's title set.
 */
package com.veltetor.homepages.hotwords.model;

import android.text.TextUtils;

import com.veltetor.base.model.INoProGuard;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 热词接口数据
 */
public class HotWordModel implements INoProGuard {
    /** 请求状态 */
    public int status;
    /** 请求返回内容 */
    public List<HotWordContentModel> content;

    /**
     * Returns null when content is null or empty, but an empty list when every entry lacks a
     * title; titles may be null, which leaves every entity's search flag at 0.
     */
    public List<HotWordsEntity> convert(int type, Set<String> titles) {
        if (content != null && !content.isEmpty()) {
            List<HotWordsEntity> datas = new ArrayList<>();
            for (int i = 0; i < content.size(); i++) {
                HotWordContentModel wordModel = content.get(i);
                if (TextUtils.isEmpty(wordModel.title))
                    continue;

                HotWordsEntity entity = new HotWordsEntity();
                entity.setTitle(wordModel.title);
                entity.setType(type);
                entity.setIcon(wordModel.icon);
                entity.setIsStatistics(wordModel.isStatistics);
                // Each new entity starts with display 0; the jump fields below stay unset when the
                // entry has no jumpBean.
                entity.setDisplay(0);
                if (wordModel.jumpBean != null) {
                    entity.setJumpType(wordModel.jumpBean.type);
                    entity.setJumpTitle(wordModel.jumpBean.title);
                    entity.setLoginStatus(wordModel.jumpBean.loginStatus);
                    entity.setJumpToast(wordModel.jumpBean.toast);
                    entity.setJumpChannel(wordModel.jumpBean.channel);
                    entity.setJumpBackupUrl(wordModel.jumpBean.backupUrl);
                    entity.setJumpUrl(wordModel.jumpBean.url);
                }
                // Example: titles {"news"} marks an entry titled "news" with search 1 and any
                // other title with 0.
                if (titles != null && titles.contains(wordModel.title))
                    entity.setSearch(1);
                else
                    entity.setSearch(0);

                entity.setColor(wordModel.color);
                entity.setPreIconUrl(wordModel.preIconUrl);
                datas.add(entity);
            }
            return datas;
        }
        return null;
    }
}
