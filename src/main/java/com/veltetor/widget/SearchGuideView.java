/*
 * Decides whether to show a login-prompt banner once enough searches are stored, and if so fills a
 * parent container with it and reveals it only after its image loads. showIfEligible checks remote
 * switch data and preference counters, then calls inflateView to size the image and bind clicks,
 * then loadFloatImage to start the download. SearchGuideCallback handles the result. On success it
 * shows the container, stores the show count and arms a five-second auto-hide on the shared
 * handler; on failure it hides the container. Tapping the image starts login when the context is
 * an Activity.
 */
package com.veltetor.widget;

import android.app.Activity;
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

public class SearchGuideView extends RelativeLayout{
  private ImageView guideImage;
  private ImageView dismissButton;
  private ViewGroup container;
  private Context context;
  /**
   * Shows counted today. It is loaded in checkDisplayTimes, reset to 0 on a new day, and
   * incremented and stored after each successful load.
   */
  private int showTimes = 0;
  private Handler handler;
  private boolean nightMode;

  public SearchGuideView(Context context) {
    super(context);
  }

  /**
   * 调用此方法生成view
   * @param parent 它的父控件
   */
  public void inflateView(ViewGroup parent,Context context) {
    container=parent;
    this.context=context;
    // The inflater attaches the layout to parent and returns parent, so these lookups search the
    // container.
    View view = LayoutInflater.from(context).inflate(R.layout.module_view_search_guide_login, parent);

    guideImage = (ImageView) view.findViewById(R.id.home_iv_guide_login);
    dismissButton = (ImageView) view.findViewById(R.id.home_btn_guide_login_dismiss);
    ViewGroup.LayoutParams params = guideImage.getLayoutParams();
    int screenWidth = ScreenUtils.getScreenWidth(context);
    int margin=DensityUtils.dipToPx(context,7.5f);
    int mScreenWidth=screenWidth-margin;
    // Integer division keeps a 1050:207 ratio. For a 1058 px width the height is 208.
    int mScreenHeight=mScreenWidth*207/1050;
    params.height=mScreenHeight;
    params.width=mScreenWidth;

    guideImage.setLayoutParams(params);

    bindClickListeners();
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
        // Login starts only from an Activity context; the banner still hides and the click is
        // still reported either way.
        if (context!=null&&context instanceof Activity){
          UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_search") {
            @Override
            protected void onLoginComplete(String s, User user, int i) {
              IntentLauncher.openTaskCenter(!PlanetSdkManager.restricted);
            }
          });
        }

        // Cancels the pending auto-hide so it cannot run after this click has hidden the banner.
        if (handler!=null){
          handler.removeCallbacksAndMessages(null);
        }
        hide();
        StatsReporter.report("unlog_searchPop_click");
     }
    });

    // Unlike the image handler, this listener is bound whatever the container's visibility.
    dismissButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        hide();
        if (handler!=null){
          handler.removeCallbacksAndMessages(null);
        }
        StatsReporter.report("unlog_searchPop_close");
      }
    });
  }

  /**
   * 是否符合显示条件：开关打开、任务中心条件满足、有浮层图片地址、到达设置的搜索数量、
   * 还没弹出过、当天显示次数小于设置的最大显示次数
   */
  public void showIfEligible(ViewGroup parent,Context context) {
    if (parent == null){
      return;
    }
    StarSwitchBean.DataBean.LoginGuideSwitch switchData = StarSwitchUtils.getLoginGuideSwitch();
    boolean hasShow = PreferenceUtils.getBoolean(Browser.getApplication(), "SEARCH_GUIDE_VIEW_HAS_SHOW", false);

    // Short-circuiting means hasFloatUrl has already rejected a null switchData before
    // hasReachedSearchNum and checkDisplayTimes read its fields. A true SEARCH_GUIDE_VIEW_HAS_SHOW
    // flag blocks any further show.
    if (StarSwitchUtils.isMasterSwitchOn()&&StarTaskCenterManager.getInstance().hasTaskEleven()&&hasFloatUrl(switchData)&&hasReachedSearchNum(switchData)&&!hasShow&&checkDisplayTimes(switchData)) {
      inflateView(parent,context);
      // The container stays hidden until the image loads, so a failed download shows nothing.
      parent.setVisibility(GONE);
      loadFloatImage();
    }
  }

  /**
   * 搜索数量设置
   */
  private boolean hasReachedSearchNum(StarSwitchBean.DataBean.LoginGuideSwitch switchData) {
    // A searchNum of 5 is met once SEARCH_TIMES reaches 5 or more.
    return switchData != null && PreferenceUtils.getInt(Browser.getApplication(), "SEARCH_TIMES", 0) >= switchData.searchNum;
  }

  /**
   * 是否有浮层图片地址
   */
  private boolean hasFloatUrl(StarSwitchBean.DataBean.LoginGuideSwitch switchData) {
    return switchData != null && !TextUtils.isEmpty(switchData.searchFloatViewUrl);
  }

  /**
   * 过了一天初始化展示次数，同一天内展示次数不超过设置的最大显示次数
   */
  private boolean checkDisplayTimes(StarSwitchBean.DataBean.LoginGuideSwitch switchData) {
    long preTime = PreferenceUtils.getLong(Browser.getApplication(), "SEARSH_GUIDE_SHOW_TIME", 0L);
    long currentTime = System.currentTimeMillis();
    // With searchMaxDIsplayTimes 2 and a stored count of 1 today, 1 < 2 allows a show. On another
    // day the count is 0 and SEARSH_GUIDE_SHOW_TIME is set to now.
    if (DateUtils.isSameDay(new Date(currentTime), new Date(preTime))) {
      this.showTimes = PreferenceUtils.getInt(Browser.getApplication(), "SEARCH_VIEW_SHOW_TIMES", 0);
      return showTimes < switchData.searchMaxDIsplayTimes;
    } else {
      showTimes = 0;
      PreferenceUtils.putLong(Browser.getApplication(), "SEARSH_GUIDE_SHOW_TIME", currentTime);
      return showTimes < switchData.searchMaxDIsplayTimes;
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
    if (switchData != null && !TextUtils.isEmpty(switchData.searchFloatViewUrl)) {
      if (context!=null) {
        ImageLoader.with(context).load(switchData.searchFloatViewUrl, guideImage,new SearchGuideCallback(this));
      }
    }
  }

  /**
   * Weak reference lets the view be collected while the image loads; after that, both callbacks
   * return without acting.
   */
  private static class SearchGuideCallback implements ImageLoadListener {
    private WeakReference<SearchGuideView> floatViewRef;

    public SearchGuideCallback(SearchGuideView searchGuideView) {
      floatViewRef = new WeakReference<SearchGuideView>(searchGuideView);
    }

    @Override
    public void onLoadSuccess() {
      if (floatViewRef == null) return;
      SearchGuideView floatView = floatViewRef.get();
      if (floatView == null) return;
      floatView.container.setVisibility(VISIBLE);
      StatsReporter.report("unlog_searchPop_show");
      floatView.showTimes++;
      PreferenceUtils.putBoolean(Browser.getApplication(), "SEARCH_GUIDE_VIEW_HAS_SHOW", true);
      PreferenceUtils.putInt(Browser.getApplication(), "SEARCH_VIEW_SHOW_TIMES", floatView.showTimes);
      // The timer is armed only if the container ended up visible; after 5000 ms it hides the
      // container and clears the handler's queue.
      if (floatView.container!=null&&floatView.container.getVisibility()==VISIBLE) {
        floatView.handler=new Handler(Looper.getMainLooper());
        // 5秒后自动隐藏浮层
        floatView.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (floatView.container!=null) {
              floatView.container.setVisibility(GONE);
            }
            if (floatView.handler!=null) {
              floatView.handler.removeCallbacksAndMessages(null);
            }
          }
        },5000);

      }
    }

    @Override
    public void onLoadFailed() {
      // A null reference or a collected view leaves the container as it is.
      if (floatViewRef == null) return;
      SearchGuideView floatView = floatViewRef.get();
      if (floatView == null) return;
      floatView.hide();
    }
  }
}
