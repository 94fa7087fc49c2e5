/*
 * Builds the bundled list of frequently used sites: the whole asset file is read into memory,
 * parsed by fastjson as navigation sites, and converted through NavSiteHelper.
 */
package com.veltetor.commwebsite;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.veltetor.homepages.NavSiteHelper;
import com.veltetor.homepages.model.NavSite;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取本地配置的常用网址（assets/comm_website.json，与导航数据同格式的站点数组）
 */
public class CommWebsiteLoader {

    /**
     * Never returns null: a null context, a missing asset, bad JSON or a failed conversion each
     * give an empty list, because sites are added only after the whole conversion succeeds.
     */
    public static List<CommWebsite> load(Context context) {
        List<CommWebsite> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open("comm_website.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding waits until all bytes are read, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays intact.
            List<NavSite> sites = JSON.parseArray(out.toString("UTF-8"), NavSite.class);
            List<CommWebsite> websites = NavSiteHelper.toCommWebsiteList(sites);
            if (websites != null) {
                result.addAll(websites);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
