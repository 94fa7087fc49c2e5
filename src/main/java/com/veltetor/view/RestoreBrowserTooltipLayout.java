/*
 * A tooltip panel offering to restore the browser, with its views injected by ButterKnife after
 * inflation. Tapping the message text or the restore button goes through restore(), which hides
 * the panel and calls the listener only if one is set. The dismiss button only hides the panel.
 */
package com.veltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;

public class RestoreBrowserTooltipLayout extends RelativeLayout {

    @BindView(R.id.text)
    TextView mText;
    @BindView(R.id.btn_dismiss)
    ImageView mDismissView;
    @BindView(R.id.btn_restore)
    Button mRestoreBtn;

    private OnRestoreBrowserListener mOnRestoreBrowserListener;
    /**
     * Kept for the color lookup in setToNight.
     */
    private Context mContext;

    public RestoreBrowserTooltipLayout(Context context) {
        super(context);
        mContext = context;
    }

    public RestoreBrowserTooltipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding after super means the bound fields exist only from here on, so setToNight must
        // not run earlier.
        ButterKnife.bind(this);

        init();
    }

    private void init() {

    }

    public void setToNight(boolean isNight) {
        setBackgroundResource(isNight ? R.color.B041 : R.color.B040);
        mText.setTextColor(mContext.getResources().getColor(isNight ? R.color.C011 : R.color.C010));
        mDismissView.setImageResource(isNight ? R.drawable.dialog_close_night : R.drawable.dialog_close);
    }

    public void setRestoreListener(OnRestoreBrowserListener onRestoreListener){
        mOnRestoreBrowserListener = onRestoreListener;
    }

    @OnClick(R.id.btn_restore)
    public void onRestoreBtnClick(){
        restore();
    }

    @OnClick(R.id.text)
    public void onRestoreTextClick(){
        restore();
    }

    private void restore() {
        // With no listener set, restore taps leave the tooltip visible.
        if(mOnRestoreBrowserListener != null){
            setVisibility(GONE);
            mOnRestoreBrowserListener.onRestore();
        }
    }

    @OnClick(R.id.btn_dismiss)
    public void onDismissBtnClick(){
        setVisibility(GONE);
    }

    public interface OnRestoreBrowserListener {

        void onRestore();

    }

}
