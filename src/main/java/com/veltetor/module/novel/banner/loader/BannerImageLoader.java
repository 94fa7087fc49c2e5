/*
 * Loads banner pictures into ImageView items. Only a non-null String path is accepted: anything
 * else is logged and skipped, and a String is passed as a URL to NovelImageLoader with a
 * placeholder colour picked by night mode.
 */
package com.veltetor.module.novel.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import com.veltetor.R;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.module.novel.NovelImageLoader;

/**
 * 项目中用到的Banner加载器
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView, boolean isNight) {
        if(path == null){
            LogUtils.log("whq", "Banner image url is null!");
            return;
        }

        if(!(path instanceof String)){
            LogUtils.log("whq", "Banner image url is not a string!");
            return;
        }

        // The placeholder colour resource differs between night and day mode.
        int defaultRes = (isNight ? R.color.B031 : R.color.B030);
        NovelImageLoader.loadImage((String)path, imageView, defaultRes);
    }
}
