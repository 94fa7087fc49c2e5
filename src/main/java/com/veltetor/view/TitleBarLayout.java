/*
 * A title bar view that finds its child views after inflation and exposes setters for the title,
 * an optional right-hand menu, a bottom split line, enabled state and day/night colors. If the XML
 * tag has no children, it inflates a default title bar layout. A click on the back area calls the
 * registered OnTitleClickListener if one is set; otherwise it finishes the hosting Activity when
 * the view's context is one. Every setter uses the child views looked up in onFinishInflate, so
 * they must only be called after inflation has finished.
 */
package com.veltetor.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;

public class TitleBarLayout extends LinearLayout {

    /**
     * Optional back handler; while it is null, a back click falls back to finishing the Activity.
     */
    private OnTitleClickListener mOnTitleClickListener;

    private TextView tvTitle;

    private RelativeLayout mTitleBar;

    private ImageView ivBack;

    private View mBack, splitLineView, rightMenuLayout;

    private TextView rightMenuTextView;


    private boolean isNight = false;//白天黑夜模式
    private boolean isEnabled = true;

    public interface OnTitleClickListener {

        void onClickBack();

    }

    public TitleBarLayout(Context context) {
        super(context);

    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML may supply its own children carrying the same ids, and only an empty tag gets the
        // default layout. Whichever layout is used must contain every id looked up below, and
        // abs_back above all, or setting its click listener throws.
        if (getChildCount() == 0) {
            inflate(getContext(), R.layout.view_title_bar, this);
        }
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        mBack = findViewById(R.id.abs_back);
        tvTitle = (TextView) findViewById(R.id.abs_title);
        ivBack = (ImageView) findViewById(R.id.abs_back_img);
        splitLineView = findViewById(R.id.abs_line);
        rightMenuLayout = findViewById(R.id.menu_text_layout);
        rightMenuTextView = (TextView) findViewById(R.id.abs_next);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleClickListener != null) {
                    mOnTitleClickListener.onClickBack();
                } else {
                    Context context = getContext();
                    // With any other kind of context, such as an application context, a back click
                    // does nothing.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
    }


    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setRightMenuTitle(String title) {
        rightMenuTextView.setText(title);
    }

    public void setRightMenuTitle(int resId) {
        rightMenuTextView.setText(resId);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden menu takes no space in the bar.
     */
    public void setRightMenuShow(boolean visible) {
        rightMenuLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener goes on the layout around the menu text, so the whole menu area responds to
     * clicks.
     */
    public void setRightMenuClickListener(OnClickListener onClickListener) {
        rightMenuLayout.setOnClickListener(onClickListener);
    }

    /**
     * Title and back icon get the enabled state so their state-based colors can change, and the
     * back area stops taking clicks. The right menu and split line are left as they are.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        isEnabled = enabled;
        tvTitle.setEnabled(enabled);
        ivBack.setEnabled(enabled);
        mBack.setClickable(enabled);
    }

    /**
     * 设置夜间模式
     *
     * @param isNightModel
     */
    public void setNightMode(boolean isNightModel) {
        isNight = isNightModel;
        // Colors come from the application context when it exists, else from the view's own
        // context. If both are null, nothing is recolored, though isNight has already been
        // updated.
        Context context = Browser.getApplication();
        if (context == null) {
            if (getContext() == null) {
                return;
            } else {
                context = getContext();
            }

        }
        // Both branches set the same five properties, so switching modes back and forth fully
        // replaces the previous scheme.
        if (isNightModel) {
            mTitleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.B011));
            ivBack.setImageResource(R.drawable.actionbar_back_src_night);
            tvTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_title_night));
            rightMenuTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_title_night));
            splitLineView.setBackgroundColor(ContextCompat.getColor(context, R.color.B051));
        } else {
            mTitleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.B010));
            ivBack.setImageResource(R.drawable.actionbar_back_src_light);
            tvTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_title));
            rightMenuTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_title));
            splitLineView.setBackgroundColor(ContextCompat.getColor(context, R.color.B050));
        }
    }

    /**
     * 设置是否显示底部分割线
     *
     * @param show
     */
    public void setSplitLineShow(boolean show) {
        splitLineView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Passing null restores the default behavior of finishing the Activity on back.
     */
    public void setTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.mOnTitleClickListener = onTitleClickListener;

    }
}
