/*
 * A LinearLayout that shows up to two recommended apps under a download list, with a load-more
 * button and a change control. Once inflation ends, onFinishInflate finds the child views and
 * hides the recommendation block. The owner then fills the two rows with bindFirstApp and
 * bindSecondApp, which also store the app info object as a tag on each row and its download
 * button. onClick sends clicks on load more, change and both download buttons to a single
 * RecommendAppActionListener. setNightMode recolors the views, and the class also keeps a helper
 * and a hasBindData flag for its owner without reading either.
 */
package com.veltetor.download.ui.recommendapp.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.download.ui.recommendapp.RecommendAppHelper;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.utils.AppUtils;

public class RecommendAppView extends LinearLayout implements View.OnClickListener
{

    /**
     * Rows, divider, change icon, load-more view and block are public so the owner can show, hide
     * or restyle them directly; all stay null until onFinishInflate runs.
     */
    public View firstLayout;
    public View secondLayout;
    public ImageView changeIcon;
    public TextView loadMoreView;
    private View changeLayout;
    public View dividerTwo;
    public View recommendLayout;
    /**
     * Only stored and returned here; this class never reads it to decide anything.
     */
    private boolean hasBindData;

    private ImageView iconOne;
    private TextView nameOne;
    private TextView sizeOne;
    private TextView countOne;
    private TextView downloadOne;
    private ImageView iconTwo;
    private TextView nameTwo;
    private TextView sizeTwo;
    private TextView countTwo;
    private TextView downloadTwo;

    /**
     * Receives every click callback; while it is null, clicks are silently ignored.
     */
    private RecommendAppActionListener actionListener;
    /**
     * Held only for the owner through the getter and setter; nothing in this class calls it.
     */
    private RecommendAppHelper recommendManager;

    /**
     * No constructor looks up child views, so the view must come from XML inflation before any
     * bind or setNightMode call, or the fields are still null.
     */
    public RecommendAppView(Context context)
    {
        super(context);
    }

    public RecommendAppView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RecommendAppView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children exist only once inflation has finished, which is why the lookups run here and
        // not in the constructors.
        initViews();
    }


    private void initViews()
    {
        // The load-more view is looked up on this whole view, the rest inside recommendLayout; a
        // missing id returns null and the setOnClickListener call then throws
        // NullPointerException.
        loadMoreView = (TextView) findViewById(R.id.download_list_load_more);
        loadMoreView.setOnClickListener(this);

        recommendLayout = findViewById(R.id.download_recommend_layout);
        // The block starts hidden and nothing in this class shows it again, so the owner must make
        // it visible after binding data.
        recommendLayout.setVisibility(GONE);
        firstLayout = recommendLayout.findViewById(R.id.recommend_first_layout);
        secondLayout = recommendLayout.findViewById(R.id.recommend_second_layout);
        dividerTwo = recommendLayout.findViewById(R.id.recommend_divider_two);

        iconOne = (ImageView) recommendLayout.findViewById(R.id.download_record_icon_one);
        nameOne = (TextView) recommendLayout.findViewById(R.id.download_recommend_name_one);
        countOne = (TextView) recommendLayout.findViewById(R.id.download_recommend_count_one);
        sizeOne = (TextView) recommendLayout.findViewById(R.id.download_recommend_size_one);
        downloadOne = (TextView) recommendLayout.findViewById(R.id.download_recommend_download_one);
        downloadOne.setOnClickListener(this);

        iconTwo = (ImageView) recommendLayout.findViewById(R.id.download_record_icon_two);
        nameTwo = (TextView) recommendLayout.findViewById(R.id.download_recommend_name_two);
        countTwo = (TextView) recommendLayout.findViewById(R.id.download_recommend_count_two);
        sizeTwo = (TextView) recommendLayout.findViewById(R.id.download_recommend_size_two);
        downloadTwo = (TextView) recommendLayout.findViewById(R.id.download_recommend_download_two);
        downloadTwo.setOnClickListener(this);

        // The click listener sits on the enclosing change layout, not on the icon, and onClick
        // matches the layout's id.
        changeIcon = (ImageView) recommendLayout.findViewById(R.id.download_recommend_change);
        changeLayout = recommendLayout.findViewById(R.id.download_recommend_change_layout);
        changeLayout.setOnClickListener(this);
    }

    /**
     * A null argument returns early and leaves whatever the row showed before. The same info
     * object is set as tag on the row and on its download button, so a listener given the clicked
     * button can read the app back from its tag. The numeric download count is turned into a
     * string by concatenation before formatting.
     */
    public void bindFirstApp(QQAppBodyBO.QQAppInfoBO appInfoBO)
    {
        if (appInfoBO == null)
        {
            return;
        }
        firstLayout.setTag(appInfoBO);
        ImageLoader.getInstance(Browser.getApplication()).display(appInfoBO.iconUrl, iconOne);
        nameOne.setText(appInfoBO.appName);
        sizeOne.setText(AppUtils.formatFileSize(appInfoBO.fileSize));
        countOne.setText(AppUtils.formatCount(appInfoBO.totalDownloadTimes + ""));
        downloadOne.setTag(appInfoBO);
    }

    /**
     * Mirrors bindFirstApp for the second row; each row must be bound on its own, and passing null
     * keeps the old content.
     */
    public void bindSecondApp(QQAppBodyBO.QQAppInfoBO appInfoBO)
    {
        if (appInfoBO == null)
        {
            return;
        }
        secondLayout.setTag(appInfoBO);
        ImageLoader.getInstance(Browser.getApplication()).display(appInfoBO.iconUrl, iconTwo);
        nameTwo.setText(appInfoBO.appName);
        sizeTwo.setText(AppUtils.formatFileSize(appInfoBO.fileSize));
        countTwo.setText(AppUtils.formatCount(appInfoBO.totalDownloadTimes + ""));
        downloadTwo.setTag(appInfoBO);
    }

    public void setOnRecommendAppActionListener(RecommendAppActionListener listener)
    {
        this.actionListener = listener;
    }

    /**
     * Dispatches by view id. Both download buttons share one branch and pass the clicked view, so
     * the listener tells the rows apart by the view or its tag. Any other id does nothing.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.download_list_load_more:
                if (actionListener != null)
                {
                    actionListener.onLoadMoreClick();
                }
                break;
            case R.id.download_recommend_change_layout:
                if (actionListener != null)
                {
                    actionListener.onChangeClick();
                }
                break;
            case R.id.download_recommend_download_one:
            case R.id.download_recommend_download_two:
                if (actionListener != null)
                {
                    actionListener.onDownloadClick(view);
                }
                break;
        }
    }

    public void setRecommendAppManager(RecommendAppHelper recommendManager)
    {
        this.recommendManager = recommendManager;
    }

    public RecommendAppHelper getRecommendManager()
    {
        return recommendManager;
    }

    /**
     * For each view, isNight picks the night resource of a pair, and the day one otherwise. Views
     * without fields are found by id on every call, so the layout must contain both split bars,
     * the header, both texts and both dividers, or the call throws NullPointerException.
     */
    public void setNightMode(boolean isNight)
    {
        loadMoreView.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.B011
            : R.color.B010));
        findViewById(R.id.middle_split_bar).setBackgroundColor(
            ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.B031 : R.color.B030));
        findViewById(R.id.download_recommend_header_layout).setBackgroundColor(
            ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.B011
                : R.color.B010));
        ((TextView) findViewById(R.id.download_recommend_text)).setTextColor(ResourceUtils.getColor(
            Browser
                .getApplication(),
            isNight ? R.color.C021 : R.color.C020));

        changeIcon.setImageResource(isNight ? R.drawable.download_change_night : R.drawable
            .download_change);
        ((TextView) findViewById(R.id.download_recommend_change_text)).setTextColor(ResourceUtils
            .getColor(
                Browser.getApplication(), isNight ? R.color.C021 : R.color.C020));

        findViewById(R.id.recommend_divider_one).setBackgroundResource(isNight ? R.drawable
            .divider_line_shape_night : R.drawable.divider_line_shape);
        firstLayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color
            .B011 : R.color.B010));
        nameOne.setTextColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.C011 : R
            .color.C010));
        countOne.setTextColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.C031 :
            R.color.C030));
        sizeOne.setTextColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.C031 : R
            .color.C030));
        findViewById(R.id.recommend_divider_two).setBackgroundResource(isNight ? R.drawable
            .divider_line_shape_night : R.drawable.divider_line_shape);
        secondLayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R
            .color.B011 : R.color.B010));
        nameTwo.setTextColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.C011 : R
            .color.C010));
        countTwo.setTextColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.C031 :
            R.color.C030));
        sizeTwo.setTextColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.C031 : R
            .color.C030));
        findViewById(R.id.bottom_split_bar).setBackgroundColor(ResourceUtils.getColor(Browser
            .getApplication(), isNight ? R.color.B031 : R.color.B030));
    }

    public boolean getHasBindData()
    {
        return hasBindData;
    }

    public void setHasBindData(boolean hasData)
    {
        this.hasBindData = hasData;
    }

    /**
     * Callbacks for the clickable controls; onDownloadClick is shared by both rows and receives
     * the tapped button.
     */
    public interface RecommendAppActionListener
    {
        void onLoadMoreClick();

        void onChangeClick();

        void onDownloadClick(View view);
    }
}
