/*
 * Page transformer with an empty transformView and X translation disabled, so only the base reset
 * and fade apply.
 */
package com.veltetor.module.novel.banner.transformer;

import android.view.View;

/**
 * 默认变化
 *
 */
public class DefaultTransformer extends ABaseTransformer{

    @Override
    protected void transformView(View view, float position) {

    }

    @Override
    public boolean isTranslationDisabled() {
        return true;
    }

}
