/*
 * Drives a floating red-packet promotion on the home page, using static state only. showRedPacket
 * checks eligibility through shouldShowRedPacket, then either loads a large expanded image first
 * (until a preference flag marks that as done) or goes straight to a small packet with its close
 * button. After 3 seconds the expanded image hands over to the small packet, which collapses the
 * large image toward the top-right and then plays expand and bounce animations in sequence. All
 * calls share the static showCount and redPacketStopped fields, and show times and flags persist
 * in preferences.
 */
package com.veltetor;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.DensityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.starunion.adswitch.StarSwitchBean;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.zendevan.library1.model.User;

import java.lang.ref.WeakReference;

/**
 * 红包动画控制器，处理首页/底部红包的动画逻辑。
 */
public class RedPacketAnimator {

    /**
     * Counts showRedPacket calls that passed the eligibility check since the close button last
     * reset it; while it is non-zero, shouldShowRedPacket skips its day-interval check, so the
     * packet keeps showing on later home-page visits in this process.
     */
    private static int showCount = 0;
    /**
     * Set by hideRedPacket and cleared by showRedPacket; the animation starts and most async
     * callbacks test it, so work that was already queued does not bring a hidden packet back.
     */
    private static boolean redPacketStopped = false;

    /**
     * 折叠红包（缩小+淡出）
     */
    public static void collapseRedPacket(ImageView redPacketContainer, ImageView homeRedPacket, ImageView redClose, boolean loop) {
        if (redPacketContainer == null) return;
        if (homeRedPacket == null) return;
        if (redClose == null) return;

        if (redPacketStopped) return;

        // The pivot is in absolute pixels (pivot type 0) near the top-right corner: on a 1080 px
        // wide screen where 40 dp and 35 dp convert to 120 and 105 px, the image shrinks toward
        // (960, 105).
        int redpacketsPivotX = ScreenUtils.getScreenWidth(Browser.getApplication())
                - DensityUtils.dp2px(Browser.getApplication(), 40.0F);
        int redpacketsPivotY = DensityUtils.dp2px(Browser.getApplication(), 35.0F);
        ScaleAnimation scale = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 0,
                redpacketsPivotX, 0, redpacketsPivotY);
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        redPacketContainer.setAnimation(alpha);
        // false lets each child keep its own interpolator, while the set's 280 ms duration applies
        // to both the scale and the alpha.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(scale);
        animation.addAnimation(alpha);
        animation.setDuration(280L);
        animation.reset();
        redPacketContainer.startAnimation(animation);
        // The container stays VISIBLE while it animates and only becomes GONE in the end callback
        // below.
        redPacketContainer.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation1) {
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation1) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation1) {
                if (redPacketContainer != null) {
                    redPacketContainer.setVisibility(View.GONE);
                }
                // With loop set, the small packet appears only after the large image has fully
                // collapsed; the load-failure path passes false, so nothing follows the collapse.
                if (homeRedPacket != null && redClose != null && loop) {
                    expandRedPacket(homeRedPacket, redClose);
                }
            }
        });
    }

    /**
     * 展开红包（放大+淡入）
     */
    public static void expandRedPacket(final ImageView redPacket, final ImageView redClose) {
        if (redPacket == null) return;
        if (redClose == null) return;

        if (redPacketStopped) return;

        // Grows from 0 to 1.05 around the view's centre while fading in over 200 ms; the end
        // callback then runs bounceIn, which settles from 1.05 back to 1.0, giving a slight
        // overshoot.
        ScaleAnimation scale = new ScaleAnimation(0.0F, 1.05F, 0.0F, 1.05F,
                Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(scale);
        animation.addAnimation(alpha);
        animation.setDuration(200L);
        animation.reset();
        redPacket.startAnimation(animation);
        // The close button gets its own 200 ms fade-in and is made VISIBLE only when that ends,
        // and only if no hide happened in the meantime.
        AlphaAnimation alpha1 = new AlphaAnimation(0.0F, 1.0F);
        alpha1.setDuration(200L);
        redClose.startAnimation(alpha1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation1) {
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation1) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation1) {
                RedPacketAnimator.bounceIn(redPacket);
            }
        });

        alpha1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation1) {
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation1) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation1) {
                if (redPacketStopped) return;
                if (redClose != null) {
                    redClose.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 弹跳动画
     */
    public static void bounceIn(final ImageView view) {
        if (view == null) return;

        if (redPacketStopped) return;

        // Starts at the 1.05 scale expandRedPacket ends on, so the two play as one motion: 200 ms
        // up, then 160 ms back down.
        ScaleAnimation scale = new ScaleAnimation(1.05F, 1.0F, 1.05F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(160L);
        view.startAnimation(scale);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                if (redPacketStopped) return;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 判断是否应该展示红包
     */
    public static boolean shouldShowRedPacket() {
        // Each early return here is a hard veto that timing cannot override: a logged-in account,
        // the master switch off, isKitKatOrLater false, or the received flag set.
        if (AccountManager.getInstance().isLogined()) {
            return false;
        }

        if (!StarSwitchUtils.isMasterSwitchOn()) {
            return false;
        }
        if (!StarSwitchManager.isKitKatOrLater()) {
            return false;
        }

        // 用户领取过红包后，不再显示
        if (PreferenceUtils.getBoolean(Browser.getApplication(), "receive_red_packets", false)) {
            return false;
        }

        // These defaults of 7 days and enabled apply when neither the remote config nor
        // preferences supply values.
        int interval = 7;
        boolean status = true;

        // The remote config wins over preferences when present; a delayDay of 0 or less keeps the
        // 7-day default, and the packet counts as enabled only when status equals 1.
        StarSwitchBean.DataBean.HomeWelfareFloat homeWelfareFloat = StarSwitchUtils.getHomeWelfareFloat();
        if (homeWelfareFloat != null) {
            status = homeWelfareFloat.status == 1;
            if (homeWelfareFloat.delayDay > 0) {
                interval = homeWelfareFloat.delayDay;
            }
        } else {
            // Without remote config, the stored interval and switch are used; a stored interval of
            // 0 or less is replaced by 7 in the ternary below.
            interval = PreferenceUtils.getInt(Browser.getApplication(), "home_red_package_interval", 7);
            status = PreferenceUtils.getBoolean(Browser.getApplication(), "home_red_package_switch", true);
        }

        if (!status) {
            return false;
        }

        long lastShowTime = PreferenceUtils.getLong(Browser.getApplication(), "home_red_package_last_show_time", 0L);

        // A zero timestamp means the packet has never been recorded as shown, so the first
        // eligible visit shows it at once.
        if (lastShowTime == 0) {
            return true;
        }

        // 86,400,000 ms fits an int, and multiplying it by the interval happens in long, so 7 days
        // gives 604,800,000 ms without overflow.
        long oneDay = 24 * 60 * 60 * 1000;
        // The interval applies only while showCount is 0, either before any show in this process
        // or after the close button. For example, if the packet was last shown 3 days ago with an
        // interval of 7, this returns false, but once showCount is 1 the same state returns true.
        if (showCount == 0) {
            return System.currentTimeMillis() - lastShowTime > oneDay * (interval > 0 ? interval : 7);
        } else {
            return true;
        }
    }

    /**
     * Stays true until markBottomRedPacketShown stores the flag, which happens only after the
     * expanded image loads successfully; a failed load leaves it unset, so the expanded form is
     * tried again next time.
     */
    private static boolean isFirstBottomShow() {
        return !PreferenceUtils.getBoolean(Browser.getApplication(), "bottom_red_packets_show", false);
    }

    private static void markBottomRedPacketShown() {
        PreferenceUtils.putBoolean(Browser.getApplication(), "bottom_red_packets_show", true);
    }

    /**
     * 显示红包动画
     */
    public static void showRedPacket(Activity activity, ImageView redPacketContainer, ImageView homeRedPacket, ImageView redClose) {
        // Returns quietly on missing views or an activity that is no longer alive; eligibility is
        // checked before showCount changes, so a refused call is not counted.
        if (redPacketContainer == null || homeRedPacket == null || redClose == null) return;
        if (!ActivityUtils.isActivityAlive(activity)) return;

        if (!RedPacketAnimator.shouldShowRedPacket()) return;

        // Incremented before any image loads, so the shouldShowRedPacket re-check in
        // showHomeRedPacket sees a non-zero count and skips the day interval, unless the close
        // button has reset it in the meantime.
        showCount++;
        // Clears a stop left by an earlier hideRedPacket, so the animations and callbacks of this
        // new showing can run.
        redPacketStopped = false;

        // The first eligible show goes to the expanded image, which later hands over to the small
        // packet by itself; later shows go straight to the small packet.
        if (RedPacketAnimator.isFirstBottomShow()) {
            RedPacketAnimator.showExpandRedPacket(activity, redPacketContainer, homeRedPacket, redClose);
        } else {
            RedPacketAnimator.showHomeRedPacket(activity, redPacketContainer, homeRedPacket, redClose);
        }
    }

    /**
     * Shows the small packet from packedImgUrl. Weak references keep the pending image load and
     * the click callbacks from holding the activity and views; each callback re-reads them and
     * returns if any has been collected or the activity is no longer alive.
     */
    private static void showHomeRedPacket(Activity activity, final ImageView redPacketContainer, final ImageView homeRedPacket, final ImageView redClose) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final WeakReference<ImageView> redPacketContainerRef = new WeakReference<>(redPacketContainer);
        final WeakReference<ImageView> homeRedPacketRef = new WeakReference<>(homeRedPacket);
        final WeakReference<ImageView> redCloseRef = new WeakReference<>(redClose);

        if (!ActivityUtils.isActivityAlive(activity) || homeRedPacket == null || redClose == null) {
            return;
        }

        // Re-checked because this method is also reached 3 seconds after the expanded image loads,
        // by which time login or the switches may have changed.
        if (!RedPacketAnimator.shouldShowRedPacket()) {
            return;
        }

        // Without a small-image URL in the remote config nothing is shown here; the preference
        // values alone cannot drive this path.
        if (StarSwitchUtils.getHomeWelfareFloat() == null || TextUtils.isEmpty(StarSwitchUtils.getHomeWelfareFloat().packedImgUrl)) {
            return;
        }

        ImageLoader.getInstance(Browser.getApplication()).load(StarSwitchUtils.getHomeWelfareFloat().packedImgUrl, homeRedPacket, new ImageLoadListener() {
            @Override
            public void onLoadSuccess() {
                if (redPacketStopped) return;
                if (activityRef == null || redPacketContainerRef == null || homeRedPacketRef == null || redCloseRef == null) return;
                Activity activity = activityRef.get();

                if (!ActivityUtils.isActivityAlive(activity)) return;

                ImageView redPacketContainer = redPacketContainerRef.get();
                ImageView homeRedPacket = homeRedPacketRef.get();
                ImageView redClose = redCloseRef.get();

                if (redPacketContainer == null) return;
                if (homeRedPacket == null) return;
                if (redClose == null) return;

                // The show time is stored only after the image has actually loaded, so a failed
                // load does not start a new interval.
                PreferenceUtils.putLong(Browser.getApplication(), "home_red_package_last_show_time", System.currentTimeMillis());

                // If the expanded image is still on screen, it is collapsed first; loop=true makes
                // the small packet and close button appear after that 280 ms animation.
                if (redPacketContainer.getVisibility() == View.VISIBLE) {
                    collapseRedPacket(redPacketContainer, homeRedPacket, redClose, true);
                }

                redClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatsReporter.report("homepage_shouqi_redbag_close");
                        if (redPacketContainerRef == null || homeRedPacketRef == null || redCloseRef == null) return;
                        ImageView redPacketContainer = redPacketContainerRef.get();
                        ImageView homeRedPacket = homeRedPacketRef.get();
                        ImageView redClose = redCloseRef.get();

                        if (redPacketContainer == null) return;
                        if (homeRedPacket == null) return;
                        if (redClose == null) return;

                        // Resetting the count makes the next shouldShowRedPacket enforce the day
                        // interval again, counted from the show time stored above.
                        showCount = 0;
                        hideRedPacket(redPacketContainer, homeRedPacket, redClose);
                    }
                });

                homeRedPacket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatsReporter.report("homepage_shouqi_redbag_click");
                        // Clicking the packet starts login; the views are hidden only in
                        // onLoginComplete, which also records login source 1 through setLoginFrom.
                        UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_redBag") {
                            @Override
                            protected void onLoginComplete(String s, User user, int lastLoginType) {
                                super.onLoginComplete(s, user, lastLoginType);
                                if (activityRef == null || redPacketContainerRef == null || homeRedPacketRef == null || redCloseRef == null) return;
                                Activity activity = activityRef.get();

                                if (!ActivityUtils.isActivityAlive(activity)) return;

                                ImageView redPacketContainer = redPacketContainerRef.get();
                                ImageView homeRedPacket = homeRedPacketRef.get();
                                ImageView redClose = redCloseRef.get();

                                if (redPacketContainer == null) return;
                                if (homeRedPacket == null) return;
                                if (redClose == null) return;

                                hideRedPacket(redPacketContainer, homeRedPacket, redClose);
                                AccountManager.getInstance().setLoginFrom(1);
                            }
                        });

                    }
                });

                // Computed after collapseRedPacket was called, while the container is still
                // VISIBLE for its animation. In the collapse case show is therefore true, and the
                // expand animation reveals the views; otherwise they are made visible at once
                // here.
                boolean show = redPacketContainer != null && redPacketContainer.getVisibility() == View.VISIBLE;
                if (homeRedPacket != null && !show) {
                    homeRedPacket.setVisibility(View.VISIBLE);
                }
                if (redClose != null && !show) {
                    redClose.setVisibility(View.VISIBLE);
                }

                StatsReporter.report("homepage_shouqi_redbag_show");
            }

            // On failure the small views are hidden and any expanded image is collapsed with
            // loop=false, so no small packet follows; the stored show time is left unchanged.
            @Override
            public void onLoadFailed() {
                if (activityRef == null || homeRedPacketRef == null || (redCloseRef == null && redPacketContainer == null))
                    return;

                Activity activity = activityRef.get();
                ImageView homeRedPacket = homeRedPacketRef.get();
                ImageView redClose = redCloseRef.get();
                ImageView redPacketContainer = redPacketContainerRef.get();

                if (!ActivityUtils.isActivityAlive(activity)) return;

                if (homeRedPacket != null) {
                    homeRedPacket.setVisibility(View.GONE);
                }
                if (redClose != null) {
                    redClose.setVisibility(View.GONE);
                }
                if (redPacketContainer.getVisibility() == View.VISIBLE) {
                    collapseRedPacket(redPacketContainer, homeRedPacket, redClose, false);
                }
            }
        });
    }

    /**
     * 隐藏红包
     */
    public static void hideRedPacket(final ImageView redPacketContainer, final ImageView homeRedPacket, final ImageView redClose) {
        // Setting the flag first makes queued callbacks (the 3-second timer, image loads,
        // animation ends) return early, so clearing the animations here is not undone by their
        // listeners.
        redPacketStopped = true;
        if (redPacketContainer != null) {
            redPacketContainer.setVisibility(View.GONE);
            redPacketContainer.clearAnimation();
        }
        if (homeRedPacket != null) {
            homeRedPacket.setVisibility(View.GONE);
            homeRedPacket.clearAnimation();
        }
        if (redClose != null) {
            redClose.setVisibility(View.GONE);
            redClose.clearAnimation();
        }
    }

    /**
     * 显示展开的红包（首次底部展示）
     */
    private static void showExpandRedPacket(Activity activity, final ImageView redPacketContainer, final ImageView homeRedPacket, final ImageView redClose) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final WeakReference<ImageView> redPacketContainerRef = new WeakReference<>(redPacketContainer);
        final WeakReference<ImageView> homeRedPacketRef = new WeakReference<>(homeRedPacket);
        final WeakReference<ImageView> redCloseRef = new WeakReference<>(redClose);

        // The large image requires imgUrl; without it the first-show flag stays unset and nothing
        // appears on this path.
        if (StarSwitchUtils.getHomeWelfareFloat() == null || TextUtils.isEmpty(StarSwitchUtils.getHomeWelfareFloat().imgUrl)) {
            return;
        }
        // The container is made visible before loading so the image can render into it, and is
        // hidden again if the load fails.
        redPacketContainer.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(Browser.getApplication()).load(StarSwitchUtils.getHomeWelfareFloat().imgUrl, redPacketContainer, new ImageLoadListener() {
            @Override
            public void onLoadSuccess() {
                if (activityRef == null || redPacketContainerRef == null) return;
                Activity activity = activityRef.get();
                ImageView redPacketContainer = redPacketContainerRef.get();

                if (!ActivityUtils.isActivityAlive(activity)) return;
                if (redPacketContainer == null) return;
                // A hide during the load stops everything here: no timer is posted, and neither
                // the flag nor the show time is recorded.
                if (redPacketStopped) return;

                StatsReporter.report("homepage_expandredbag_show");
                redPacketContainer.setVisibility(View.VISIBLE);
                // 3 秒后切换为收起的小红包
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef == null || redPacketContainerRef == null || homeRedPacketRef == null || redCloseRef == null)
                            return;
                        Activity activity = activityRef.get();
                        ImageView redPacketContainer = redPacketContainerRef.get();
                        ImageView homeRedPacket = homeRedPacketRef.get();
                        ImageView redClose = redCloseRef.get();

                        if (!ActivityUtils.isActivityAlive(activity)) return;
                        if (redPacketContainer == null) return;
                        if (homeRedPacket == null) return;
                        if (redClose == null) return;

                        // After the 3-second delay (posted to the looper of the thread that ran
                        // onLoadSuccess), the small packet takes over; showHomeRedPacket first
                        // collapses this still-visible large image.
                        showHomeRedPacket(activity, redPacketContainer, homeRedPacket, redClose);
                    }
                }, 3000);

                // Marking the flag here makes later showRedPacket calls choose showHomeRedPacket,
                // even if the 3-second handover is skipped because the screen has closed.
                markBottomRedPacketShown();
                PreferenceUtils.putLong(Browser.getApplication(), "home_red_package_last_show_time", System.currentTimeMillis());

                if (redPacketContainer != null) {
                    // Clicking the large image also starts login and hides all three views when
                    // login completes; the small packet gets its own listener later, in
                    // showHomeRedPacket.
                    redPacketContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatsReporter.report("homepage_expandredbag_click");
                            UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_redBag") {
                                @Override
                                protected void onLoginComplete(String s, User user, int lastLoginType) {
                                    super.onLoginComplete(s, user, lastLoginType);
                                    if (activityRef == null || redPacketContainerRef == null || homeRedPacketRef == null || redCloseRef == null)
                                        return;
                                    Activity activity = activityRef.get();
                                    ImageView redPacketContainer = redPacketContainerRef.get();
                                    ImageView homeRedPacket = homeRedPacketRef.get();
                                    ImageView redClose = redCloseRef.get();

                                    if (!ActivityUtils.isActivityAlive(activity)) return;
                                    if (redPacketContainer == null) return;
                                    if (homeRedPacket == null) return;
                                    if (redClose == null) return;

                                    hideRedPacket(redPacketContainer, homeRedPacket, redClose);
                                    AccountManager.getInstance().setLoginFrom(1);
                                }
                            });

                        }
                    });
                }
            }

            // Only the large container is hidden on failure; showCount stays incremented and the
            // first-show flag stays unset.
            @Override
            public void onLoadFailed() {
                if (activityRef == null || redPacketContainerRef == null) {
                    return;
                }
                Activity activity = activityRef.get();
                ImageView redPacketContainer = redPacketContainerRef.get();
                if (!ActivityUtils.isActivityAlive(activity)) return;
                if (redPacketContainer != null) {
                    redPacketContainer.setVisibility(View.GONE);
                }
            }
        });
    }
}
