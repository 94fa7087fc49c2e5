/*
 * Coin reward notice inflated into a caller-supplied parent, with a close button and an earn-more
 * button that opens the task center. inflateView must run first, since it finds the child views,
 * wires the buttons and applies the day or night theme. Until then setCoinData and applyTheme have
 * nothing to change, because they null-check their views.
 */
package com.veltetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.webframe.WebConfig;

public class SearchCoinView extends FrameLayout{
  private Context mContext;
  private ImageView closeButton;
  private Button earnMoreButton;
  private TextView coinNumText;
  private RelativeLayout background;

  private View rootView;

  private boolean nightMode;
  private TextView rewardText;

  public SearchCoinView(Context context) {
    super(context);
    mContext=context;
  }

  public SearchCoinView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext=context;
  }

  public SearchCoinView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext=context;
  }

  /**
   * 调用此方法生成view
   * @param parent 它的父控件
   */
  public void inflateView(ViewGroup parent) {
    // With a non-null parent the inflater returns that parent, so rootView is the parent and
    // dismiss hides the whole container.
    rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_coin, parent);

    coinNumText = (TextView) rootView.findViewById(R.id.home_tv_coin_num);
    rewardText = (TextView) rootView.findViewById(R.id.home_tv_search_reward);
    closeButton = (ImageView) rootView.findViewById(R.id.home_iv_close_dismiss);
    earnMoreButton = (Button) rootView.findViewById(R.id.home_btn_earn_more);

    background = (RelativeLayout) rootView.findViewById(R.id.rl_bg);

    bindListeners();
    applyTheme();
  }

  private void bindListeners(){
    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    earnMoreButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps judged too fast by isFastClick with a 200 ms window are ignored, so a quick double
        // tap opens the task center once.
        if (mContext==null||ActivityUtils.isFastClick(200L)){
          return;
        }
        dismiss();
        IntentLauncher.openTaskCenter(false);
      }
    });
  }

  public void setCoinData(int coinNum){
    // For coinNum 50 the text reads "  +50金币".
    if(coinNumText!=null)coinNumText.setText("  +"+coinNum+"金币");
  }

  public void dismiss(){
    if (rootView!=null&&rootView.getVisibility()!=View.GONE){
      rootView.setVisibility(GONE);
    }
  }

  public void applyTheme() {
    // Reads the global night-mode flag on each call, so calling it after a mode change swaps the
    // background and the reward text colour.
    nightMode = WebConfig.getInstance().isNightMode();
    if (nightMode){
      if (background!=null) background.setBackground(ResourceUtils.getDrawable(Browser.getApplication(),R.drawable.snackbar_img_night));
      if (rewardText!=null) rewardText.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C011));

    }else{
      if (background!=null) background.setBackground(ResourceUtils.getDrawable(Browser.getApplication(),R.drawable.snackbar_img_day));
      if (rewardText!=null)rewardText.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C010));

    }
  }
}
