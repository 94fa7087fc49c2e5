/*
 * Binds each TabInfoModel to a StackOverViewHolder card in the stacked tab switcher. It forwards
 * card clicks, close taps and animation-end events to a single OnItemClickCallback.
 * onCreateViewHolder inflates tab_item, and onBindViewHolder fills the icon, title and screenshot
 * through bindData and then reports onCardShow. mCurrentPosition and mIsNight are shared state
 * read during binding: the card whose position equals mCurrentPosition gets the highlighted icon
 * and text color, and mIsNight sets the title bar's selected state. Both setters only store their
 * value, so cards already bound reflect a change only after rebinding or updateTitleColor.
 */
package com.veltetor.view.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.wirelesspienetwork.overview.O000000o.O000000o;

import java.util.List;

public class StackOverViewAdapter extends O000000o<StackOverViewHolder, TabInfoModel> {

    /**
     * 当前选中tab index
     */
    private int mCurrentPosition;
    /**
     * 回调
     */
    private OnItemClickCallback mCallback;
    /**
     * 日间，夜间模式切换，改变tab标题栏颜色
     */
    private boolean mIsNight;

    /**
     * 回调
     */
    public interface OnItemClickCallback {
        /**
         * 点击tab卡片
         * @param position
         */
        void onCardClicked(int position);

        /**
         * 点击关闭流程
         * @param itemView
         * @param position
         */
        void onCardCloseBtnClicked(View itemView, int position);

        /**
         * Item展示
         * @param position
         * @param screenShot
         */
        void onCardShow(int position, ImageView screenShot);

        /**
         * 进入动画结束
         */
        void onEnterAnimationEnd();

        /**
         * 退出动画结束
         */
        void onExitAnimationEnd(int index);

        /**
         * 卡片删除动画结束
         */
        void onCardRemovedAnimationEnd(boolean isExists);

        /**
         * 更新底部栏动画
         */
        void onUpdateBottomAnim();
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier one. Passing null silences
     * every forwarded event, because each use checks for null first.
     */
    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mCallback = callback;
    }

    /**
     * 构造函数
     */
    public StackOverViewAdapter() {
        super();
    }

    /**
     * 构造函数
     * @param tabs
     */
    public StackOverViewAdapter(List<TabInfoModel> tabs) {
        super(tabs);
    }

    @Override
    public StackOverViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = View.inflate(context, R.layout.tab_item, null);
        return new StackOverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StackOverViewHolder holder) {
        if (holder == null) {
            return;
        }
        // bindData runs before onCardShow, so the callback receives the screenshot view after the
        // model's bitmap, if any, has been set on it.
        bindData(holder);
        if (mCallback != null) {
            mCallback.onCardShow(holder.getPosition(), holder.screenshot);
        }
    }

    /**
     * 绑定数据
     * @param holder
     */
    private void bindData(StackOverViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Classification: no icon and both url and title empty means the home page; no icon but a
        // url or a title means the generic globe icon; a non-null icon means the page's own
        // bitmap. For example, icon null, url set and title empty gives isDefaultWebIcon true and
        // shows the url as the title. With a null model the views keep their previous contents.
        if (holder.model != null) {
            // 判断是否是首页
            if (holder.model.icon == null) {
                // 1、icon为空，且url,title都为空
                // 2、icon为空，且url或title不为空
                if (TextUtils.isEmpty(holder.model.url) && TextUtils.isEmpty(holder.model.title)) {
                    // 首页
                    holder.isHomepage = true;
                    holder.isDefaultWebIcon = false;
                } else {
                    holder.isHomepage = false;
                    holder.isDefaultWebIcon = true;
                }
            } else {
                // 网页
                holder.isHomepage = false;
                holder.isDefaultWebIcon = false;
            }
            // 展现Tab标签的Icon
            if (holder.isHomepage || holder.isDefaultWebIcon) {
                // Both drawable-based cases go through updateTitleIconColor, so the current tab
                // gets the highlighted variant; only real bitmaps are set directly.
                updateTitleIconColor(holder);
            } else {
                holder.icon.setImageBitmap(holder.model.icon);
            }
            // 展现Tab标签的文字标题
            if (holder.isHomepage) {
                holder.title.setText(ResourceUtils.getString(Browser.getApplication(), R.string.multitab_switching_homepage_url));
            } else {
                // Fallback order is the model title, then the url, then the home page string. The
                // last branch is reached only when a model has an icon but neither text.
                if (!TextUtils.isEmpty(holder.model.title)) {
                    holder.title.setText(holder.model.title);
                } else if (!TextUtils.isEmpty(holder.model.url)) {
                    holder.title.setText(holder.model.url);
                } else {
                    holder.title.setText(ResourceUtils.getString(Browser.getApplication(), R.string.multitab_switching_homepage_url));
                }
            }
            // The text color depends only on position, so it is applied to home pages and web
            // pages alike.
            updateTitleTextColor(holder);
            // 展现Tab的画面
            if (holder.model.screenshot != null) {
                // Rounded corners are set just before the bitmap. A null screenshot leaves the
                // image view untouched, so no placeholder is applied here.
                holder.screenshot.setCircleParams(ResourceUtils.getDimen(Browser.getApplication(), R.dimen.dimen_5dp));
                holder.screenshot.setImageBitmap(holder.model.screenshot);
            }
        }
        //日间夜间切换时对tab的title设置对应的适配
        holder.titleBar.setSelected(mIsNight);
        // 单击事件
        setOnClickListener(holder);
    }

    /**
     * 事件
     * @param holder
     */
    private void setOnClickListener(final StackOverViewHolder holder) {
        // New listeners are created on every bind. They capture the holder rather than a position,
        // so getPosition() is read at click time.
        if (holder == null) {
            return;
        }
        // 关闭Tab
        holder.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // The card's container view is passed rather than the clicked button v.
                    mCallback.onCardCloseBtnClicked(holder.getContainer(), holder.getPosition());
                }
            }
        });
        // 点击Tab
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCardClicked(holder.getPosition());
                }
            }
        });
    }

    /**
     * 退出时隐藏阴影、顶部间距和标题栏
     * @param holder
     */
    @Override
    public void updateViewsWhileExit(StackOverViewHolder holder) {
        // Each view is null-checked on its own. onUpdateBottomAnim still fires when the holder is
        // null.
        if (holder != null) {
            if (holder.shadow != null) {
                holder.shadow.setVisibility(View.GONE);
            }
            if (holder.topMarginView != null) {
                holder.topMarginView.setVisibility(View.GONE);
            }
            if (holder.titleBar != null) {
                holder.titleBar.setVisibility(View.GONE);
            }
        }
        if (mCallback != null) {
            mCallback.onUpdateBottomAnim();
        }
    }

    /**
     * 获取截屏
     * @param position
     * @return
     */
    @Override
    public Bitmap getScreenshot(int position) {
        // A missing list or an out-of-range position returns null instead of throwing. For
        // example, with 3 items both position 3 and position -1 give null. A removed item's
        // screenshot has already been cleared to null.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position).screenshot;
    }

    /**
     * 进入动画结束
     */
    @Override
    public void onEnterAnimationEnd() {
        if (mCallback != null) {
            mCallback.onEnterAnimationEnd();
        }
    }

    /**
     * 更新Title的ICON和标题颜色（夜间模式）
     * @param holder
     */
    @Override
    public void updateTitleColor(StackOverViewHolder holder) {
        // Re-runs the icon, text color and title bar parts of bindData on an already bound card,
        // without touching the screenshot or the listeners. Cards showing a real icon bitmap keep
        // it.
        if (holder != null) {
            updateTitleIconColor(holder);
            updateTitleTextColor(holder);
            //日间夜间切换时对tab的title设置对应的适配
            holder.titleBar.setSelected(mIsNight);
        }
    }

    /**
     * 更新Tab上盖着的半透明View
     * @param holder
     */
    @Override
    public void updateCoverAlpha(StackOverViewHolder holder, float alpha) {
        if (holder == null || holder.cover == null) {
            return;
        }
        // Values outside 0..1 are ignored rather than clamped, so the cover keeps its previous
        // alpha. For example, 1.2 leaves it unchanged while 1.0 is applied.
        if (alpha < 0 || alpha > 1) {
            return;
        }
        holder.cover.setAlpha(alpha);
    }

    /**
     * Tab卡片删除动画结束
     */
    @Override
    public void onCardRemovedAnimationEnd(boolean isExists) {
        if (mCallback != null) {
            mCallback.onCardRemovedAnimationEnd(isExists);
        }
    }

    /**
     * 退出动画结束
     * @param index
     */
    @Override
    public void onExitAnimationEnd(int index) {
        if (mCallback != null) {
            mCallback.onExitAnimationEnd(index);
        }
    }

    /**
     * 获取当前选中Tab的Index
     * @return
     */
    @Override
    public int getCurrentPosition() {
        // Compared against each holder's getPosition() in both color helpers. Removing items never
        // changes it here; only setCurrentPosition does.
        return mCurrentPosition;
    }

    /**
     * 当前选中Tab的Index
     * @param position
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * 根据Tab id删除
     * @param tabId
     */
    public void removeItemByTabId(long tabId) {
        // Linear search for the first model whose tabId matches, skipping null entries. With
        // duplicates only the first is removed, and with no match the list is left unchanged.
        if (mItems == null) {
            return;
        }
        TabInfoModel tabInfoModel = null;
        for (TabInfoModel itemTab : mItems) {
            if (itemTab != null && itemTab.tabId == tabId) {
                tabInfoModel = itemTab;
                break;
            }
        }
        if (tabInfoModel != null) {
            removeItem(tabInfoModel);
        }
    }

    /**
     * 删除
     *
     * @param item item
     * @return boolean
     */
    @Override
    public boolean removeItem(TabInfoModel item) {
        // The bitmap is recycled and the field cleared before the base removal runs, whether or
        // not super.removeItem then succeeds.
        if (item != null && item.screenshot != null && !item.screenshot.isRecycled()) {
            item.screenshot.recycle();
            item.screenshot = null;
        }
        return super.removeItem(item);
    }

    /**
     * 删除
     *
     * @param index index
     * @return boolean
     */
    @Override
    public boolean removeItem(int index) {
        // The bounds check guards only the lookup for recycling. The index, in range or not, is
        // still passed to super.removeItem.
        if (mItems != null && mItems.size() > index && index >= 0) {
            TabInfoModel item = mItems.get(index);
            if (item != null && item.screenshot != null && !item.screenshot.isRecycled()) {
                item.screenshot.recycle();
                item.screenshot = null;
            }
        }
        return super.removeItem(index);
    }

    /**
     * 设置夜间模式
     * @param nightMode
     */
    public void setNightMode(boolean nightMode) {
        // Only stores the flag; it takes effect in bindData and updateTitleColor.
        mIsNight = nightMode;
    }

    /**
     * 更新Title上的图标颜色
     * @param holder
     */
    private void updateTitleIconColor(StackOverViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Four drawables are possible: a home or a globe image, each with a fixed image for the
        // current tab and a selector for the others. Cards with neither flag are left untouched
        // here.
        if (holder.isHomepage) {
            if (holder.getPosition() == mCurrentPosition) {
                holder.icon.setImageResource(R.drawable.multilabel_home_current);
            } else {
                holder.icon.setImageResource(R.drawable.multilabel_home_selector);
            }
        } else if (holder.isDefaultWebIcon) {
            if (holder.getPosition() == mCurrentPosition) {
                holder.icon.setImageResource(R.drawable.public_globe_blue);
            } else {
                holder.icon.setImageResource(R.drawable.public_globe_selector);
            }
        }
    }

    /**
     * 更新Title上的标题颜色
     * @param holder
     */
    private void updateTitleTextColor(StackOverViewHolder holder) {
        if (holder == null) {
            return;
        }
        // The current tab gets the single color A01. The others get a ColorStateList, so their
        // color can follow the view's state.
        if (holder.getPosition() == mCurrentPosition) {
            holder.title.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.A01));
        } else {
            holder.title.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.text_color_c020_selector));
        }
    }

}
