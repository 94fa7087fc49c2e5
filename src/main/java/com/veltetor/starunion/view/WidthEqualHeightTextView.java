/*
 * Text view that keeps its height equal to its measured width. After XML inflation it picks a
 * background by whether it has text, turns the text white and works out a per-item width from the
 * screen width.
 */
package com.veltetor.starunion.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.ScreenUtils;

public class WidthEqualHeightTextView extends TextView{

    private float aspectRatio = 1;
    private static float iconSize = ResourceUtils.getDimension(Browser.getApplication(), R.dimen.dimen_15);
    private int lineSpacing;
    private float textPadding;
    private int itemWidth;
    public WidthEqualHeightTextView(Context context) {
        super(context);
    }

    public WidthEqualHeightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public WidthEqualHeightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height copies the final measured width, so a width of 120 gives a height of 120,
        // overriding whatever the height spec asked for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) (width * aspectRatio));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
        setTextColor(Color.WHITE);
        textPadding = ResourceUtils.getDimension(Browser.getApplication(), R.dimen.dimen_15);
        lineSpacing = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_3);
        getViewWidth();
    }

    private void getViewWidth(){
        int width = ScreenUtils.getScreenWidth(Browser.getApplication());
        int hSpace = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_1);
        int margin = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_6);
        // Seven items with six gaps, minus two margins each. A 1080 px screen, 3 px gap and 18 px
        // margin give (1080 - 18) / 7 - 36 = 151 - 36 = 115 in integer math.
        itemWidth = (width - hSpace * 6)/7-margin*2;
    }

    /**
     * Public so callers can refresh after changing the text, because setText alone does not call
     * it. Empty means null or zero length.
     */
    public void updateBackground() {
        if (TextUtils.isEmpty(getText())){
            setBackgroundResource(R.drawable.star_mission_sign_2);
        }else {
            setBackgroundResource(R.drawable.star_task_center_sign_more_times_icon_bg_unsign);
        }
    }

}
