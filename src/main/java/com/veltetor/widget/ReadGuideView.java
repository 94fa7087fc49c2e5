/*
 * Decides whether to show a login-prompt banner once enough reads are stored, and if so fills a
 * parent container with it and reveals it only after its image loads. showIfEligible checks remote
 * switch data and preference counters, then calls inflateView to size the image and bind clicks,
 * then loadFloatImage to start the download. ReadGuideCallback handles the result. On success it
 * shows the container, records the show in preferences and arms a five-second auto-hide on the
 * shared handler; on failure it hides the container. Tapping the image starts login, then opens
 * the task center.
 */
package com.veltetor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.DensityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.planet.PlanetSdkManager;
import com.veltetor.starunion.adswitch.StarSwitchBean;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.eventmodel.DateUtils;
import com.veltetor.webframe.WebConfig;
import com.zendevan.library1.model.User;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ReadGuideView extends RelativeLayout{
  private ImageView guideImage;
  private ImageView dismissButton;
  private ViewGroup container;
  private Context context;
  /**
   * Shows counted today. checkDisplayTimes loads it from preferences, or resets it to 0 on a new
   * day; a successful load increments it and writes it back.
   */
  private int showTimes = 0;
  /**
   * Created only when a successful load leaves the container visible. The click handlers clear its
   * pending auto-hide.
   */
  private Handler handler;
  private boolean nightMode;

  public ReadGuideView(Context context) {
    super(context);
  }

  /**
   * 调用此方法生成view
   * @param parent 它的父控件
   */
  public void inflateView(ViewGroup parent,Context context) {
    container=parent;
    this.context=context;
    // With a non-null parent the inflater attaches the layout and returns the parent itself, so
    // the lookups below search the parent and the banner's visibility is the container's.
    View view = LayoutInflater.from(context).inflate(R.layout.module_view_search_guide_login, parent);

    guideImage = (ImageView) view.findViewById(R.id.home_iv_guide_login);
    dismissButton = (ImageView) view.findViewById(R.id.home_btn_guide_login_dismiss);
    ViewGroup.LayoutParams params = guideImage.getLayoutParams();
    int screenWidth = ScreenUtils.getScreenWidth(context);
    int margin=DensityUtils.dipToPx(context,7.5f);
    int mScreenWidth=screenWidth-margin;
    // Width is the screen minus the margin, at a fixed 1050:207 ratio with integer division. With
    // a 1080 px screen and a 22 px margin, the width is 1058 and the height is 1058*207/1050 =
    // 208.
    int mScreenHeight=mScreenWidth*207/1050;
    params.height=mScreenHeight;
    params.width=mScreenWidth;

    guideImage.setLayoutParams(params);

    bindClickListeners();
    // Must follow the lookups, since it sets the close button's icon.
    getNightMode();
  }

  public void hide(){
    if (container!=null){
      container.setVisibility(GONE);
    }
  }

  private void bindClickListeners() {
    guideImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (context!=null){
          UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_fromRead") {
            @Override
            protected void onLoginComplete(String s, User user, int i) {
              IntentLauncher.openTaskCenter(!PlanetSdkManager.restricted);
            }
          });
        }

        if (handler!=null){
          handler.removeCallbacksAndMessages(null);
        }
        hide();
        StatsReporter.report("unlog_readPop_click");
      }
    });
    // The close listener is attached only if the container is visible while binding; otherwise the
    // close button gets no handler here.
    if (container!=null&&container.getVisibility()==VISIBLE) {
      dismissButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {

          hide();
          if (handler!=null){
            handler.removeCallbacksAndMessages(null);
          }
          StatsReporter.report("unlog_readPop_close");
        }
      });
    }
  }

  /**
   * 是否符合显示条件：开关打开、任务中心条件满足、有浮层图片地址、到达设置的阅读数量、
   * 还没弹出过、当天显示次数小于设置的最大显示次数
   */
  public void showIfEligible(ViewGroup parent,Context context) {
    if (parent == null){
      return;
    }
    StarSwitchBean.DataBean.LoginGuideSwitch switchData = StarSwitchUtils.getLoginGuideSwitch();
    boolean hasShow = PreferenceUtils.getBoolean(Browser.getApplication(), "READ_GUIDE_VIEW_HAS_SHOW", false);

    // The && chain short-circuits, so hasFloatUrl rejects a null switchData before
    // checkDisplayTimes reads its fields. Being last, checkDisplayTimes writes its timestamp only
    // when every other check passes.
    if (StarSwitchUtils.isMasterSwitchOn()&&StarTaskCenterManager.getInstance().hasTaskTwentyFive()&&hasFloatUrl(switchData)&&hasReachedReadNum(switchData)&&!hasShow&&checkDisplayTimes(switchData)) {
      inflateView(parent,context);
      // The parent and this view stay hidden until ReadGuideCallback.onLoadSuccess shows them, so
      // a failed download shows nothing.
      parent.setVisibility(GONE);
      loadFloatImage();
      setVisibility(GONE);
    }
  }

  /**
   * 阅读数量设置
   */
  private boolean hasReachedReadNum(StarSwitchBean.DataBean.LoginGuideSwitch switchData) {
    return switchData!=null&&PreferenceUtils.getInt(Browser.getApplication(), "READ_TIMES", 0)>=switchData.readNum;
  }

  /**
   * 是否有浮层图片地址
   */
  private boolean hasFloatUrl(StarSwitchBean.DataBean.LoginGuideSwitch switchData) {
    return switchData != null && !TextUtils.isEmpty(switchData.readFloatViewUrl);
  }

  /**
   * 过了一天初始化展示次数，同一天内展示次数不超过设置的最大显示次数
   */
  private boolean checkDisplayTimes(StarSwitchBean.DataBean.LoginGuideSwitch switchData) {
    long preTime = PreferenceUtils.getLong(Browser.getApplication(), "READ_GUIDE_SHOW_TIME", 0L);
    long currentTime = System.currentTimeMillis();
    // With readMaxDisplayTimes 3 and a stored count of 2 from earlier today, 2 < 3 allows one more
    // show. On a new day the count starts at 0 and the stored time moves to now.
    if (DateUtils.isSameDay(new Date(currentTime), new Date(preTime))) {
      this.showTimes = PreferenceUtils.getInt(Browser.getApplication(), "READ_GUIDE_VIEW_SHOW_TIMES", 0);
      return showTimes < switchData.readMaxDisplayTimes;
    } else {
      showTimes = 0;
      PreferenceUtils.putLong(Browser.getApplication(), "READ_GUIDE_SHOW_TIME", currentTime);
      return showTimes < switchData.readMaxDisplayTimes;
    }
  }

  public void getNightMode() {
    nightMode = WebConfig.getInstance().isNightMode();

    if (context!=null) {
      dismissButton.setImageResource(nightMode ? R.drawable.toast_close_night : R.drawable.toast_close);
    }
  }

  /**
   * 加载浮层图片
   */
  public void loadFloatImage() {
    StarSwitchBean.DataBean.LoginGuideSwitch switchData = StarSwitchUtils.getLoginGuideSwitch();
    if (switchData != null && !TextUtils.isEmpty(switchData.readFloatViewUrl)) {
      if (context!=null) {
        ImageLoader.with(context).load(switchData.readFloatViewUrl, guideImage,new ReadGuideCallback(this));
      }
    }
  }

  /**
   * Holds the view weakly so a pending image request does not keep it alive; once the view is
   * collected, both callbacks do nothing.
   */
  private static class ReadGuideCallback implements ImageLoadListener {
    private WeakReference<ReadGuideView> floatViewRef;

    public ReadGuideCallback(ReadGuideView readGuideView) {
      floatViewRef = new WeakReference<ReadGuideView>(readGuideView);
    }

    @Override
    public void onLoadSuccess() {
      if (floatViewRef == null) return;
      ReadGuideView floatView = floatViewRef.get();
      if (floatView == null) return;
      floatView.setVisibility(VISIBLE);
      if (floatView.container!=null) {
        floatView.container.setVisibility(VISIBLE);
      }
      StatsReporter.report("unlog_readPop_show");
      floatView.showTimes++;
      // While this flag stays true, showIfEligible shows nothing more.
      PreferenceUtils.putBoolean(Browser.getApplication(), "READ_GUIDE_VIEW_HAS_SHOW", true);
      PreferenceUtils.putInt(Browser.getApplication(), "READ_GUIDE_VIEW_SHOW_TIMES", floatView.showTimes);
      if (floatView.container!=null&&floatView.container.getVisibility()==VISIBLE) {
        floatView.handler=new Handler(Looper.getMainLooper());
        // 5秒后自动隐藏浮层
        floatView.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (floatView.container!=null) {
              floatView.container.setVisibility(GONE);
              floatView.handler.removeCallbacksAndMessages(null);
            }
          }
        },5000);

      }
    }

    @Override
    public void onLoadFailed() {
      if (floatViewRef == null) return;
      ReadGuideView floatView = floatViewRef.get();
      if (floatView == null) return;
      floatView.hide();
    }
  }
}
