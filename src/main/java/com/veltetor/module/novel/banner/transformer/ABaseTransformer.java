package com.veltetor.module.novel.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 切换动画封装基类，方便扩展
 *
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer{

    @Override
    public void transformPage(View view, float position) {
        // The reset runs first so values from an earlier frame never carry into the subclass
        // transform. Extra transforms apply last and can override both.
        resetView(view, position);
        transformView(view, position);
        applyExtraTransform(view, position);
    }

    /**
     * 重置View旋转、缩放、中心点、透明度、位移等值
     *
     * @param view     Item View
     * @param position Item View在ViewPage中的位置
     */
    protected void resetView(View view, float position) {
        if (view == null) {
            return;
        }
        final float width = view.getWidth();
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // This cancels the pager's own sliding offset so the page stays in place, e.g. width 300
        // at position 0.5 gives -150.
        view.setTranslationX(isTranslationDisabled() ? 0f : -width * position);
        if (isFadeEnabled()) {
            // With fading on, a page one full page or more away is hidden. Any page even partly in
            // view stays fully opaque.
            view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        } else {
            view.setAlpha(1f);
        }
    }

    /**
     * 是否禁用X方向的反向平移，禁用时X方向位移直接置0
     *
     * @return True X方向位移置0， False 按位置反向平移
     */
    protected boolean isTranslationDisabled() {
        return false;
    }

    /**
     * 是否根据位置控制View的透明度
     *
     * @return True 不在当前页时透明度置0，False 透明度始终为1
     */
    protected boolean isFadeEnabled() {
        return true;
    }

    /**
     * 子类实现该方法完成切换动画
     *
     * @param view     Item View
     * @param position Item View在ViewPage中的位置
     */
    protected abstract void transformView(View view, float position);

    /**
     * 子类可重写的额外处理接口
     *
     * @param view     Item View
     * @param position Item View在ViewPage中的位置
     */
    protected void applyExtraTransform(View view, float position){
    }
}
