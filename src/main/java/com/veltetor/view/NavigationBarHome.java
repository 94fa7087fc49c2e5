/*
 * A home-screen title bar that wires its scan, speech, left and URL-text children, plus the bar
 * itself, to one click handler once inflated. onClick drops rapid repeats, then routes by view id:
 * speech and scan first request audio or camera permission and act in the callback, the left icon
 * opens the hot word last set by updateTextHint or falls back, and every other tap opens the
 * URL-entry screen through services looked up in ServiceRegistry. Clicks that are not dropped
 * early then notify the listener and post a StateEvent on the bus. setLocation chooses the theme
 * in setNightMode and the statistics branch in goEnterUrlPage, so it should be called before them.
 */
package com.veltetor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.statistics.Statistics;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.homepages.HomePageView;
import com.veltetor.homepages.hotwords.HotWordsNotifier;
import com.veltetor.homepages.hotwords.HotWordsRepository;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.qrcodemodel.QRActivity;
import com.veltetor.services.activity.ActivityService;
import com.veltetor.switchlist.SwitchListManager;
import com.veltetor.utils.eventmodel.StateEvent;

public class NavigationBarHome extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "NavigationBarHome";

    /**
     * Compared against mLocation: "home" selects the home background and hint colors, "video"
     * selects its own statistics branch, and any other value, including null, gets the news-list
     * styling.
     */
    public static final String LOCATION_HOME = "home";
    public static final String LOCATION_NEWS = "news";
    public static final String LOCATION_VIDEO = "video";
    /**
     * Set to false on every goEnterUrlPage call, and nothing in this class sets it back to true.
     */
    public boolean canEnterUrlPage = true;
    protected ImageView mRightIcon;
    protected ImageView mLeftIcon;
    protected TextView mUrlInput;
    protected ImageView mHomeSpeechIcon;

    private OnHomeTitleBarListener mOnHomeTitleBarListener;
    /**
     * Time of the last accepted goEnterUrlPage call, measured by isFastDoubleClickSpecial against
     * a 1000 ms window.
     */
    private long mLastClickTime;
    private String mLocation;
    /**
     * Id of the hot word shown as the hint; it is -1 after the default hint and 0 before
     * updateTextHint is first called.
     */
    private long mHotWordId;

    public NavigationBarHome(Context context) {
        this(context, null);
    }

    public NavigationBarHome(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The child fields stay null until onFinishInflate runs, so setNightMode and the navigation
     * methods need a fully inflated layout.
     */
    public NavigationBarHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnHomeTitleBarListener(OnHomeTitleBarListener onHomeTitleBarClickListener) {
        mOnHomeTitleBarListener = onHomeTitleBarClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each id must exist in the inflated layout, or the setOnClickListener call that follows
        // throws.
        mRightIcon = (ImageView) findViewById(R.id.qr_scan_img);
        mRightIcon.setOnClickListener(this);
        mHomeSpeechIcon = (ImageView) findViewById(R.id.home_speech_icon);
        // Speech visibility is decided once, at inflation, so later switch changes are not
        // reflected until the bar is inflated again.
        if (SwitchListManager.canUseSpeechSearch()) {
            mHomeSpeechIcon.setVisibility(VISIBLE);
        } else {
            mHomeSpeechIcon.setVisibility(GONE);
        }
        mHomeSpeechIcon.setOnClickListener(this);
        mLeftIcon = (ImageView) findViewById(R.id.urlbar_left);
        mLeftIcon.setOnClickListener(this);

        mUrlInput = (TextView) findViewById(R.id.urlbar_urltext);
        mUrlInput.setOnClickListener(this);

        // Registering the bar itself sends taps outside the children to the default branch, which
        // opens the URL-entry page.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returning here, and at the later double-click checks, also skips the listener call and
        // bus event at the end.
        if (ActivityUtils.isFastClick(200)) {
            return;
        }
        switch (v.getId()) {
            case R.id.home_speech_icon: {
                Statistics.onEvent("", "");
                // A null context breaks instead of returning, so the listener and the bus event
                // still fire.
                if (getContext() == null) {
                    break;
                }
                if (ActivityUtils.isDoubleClick()) {
                    return;
                }
                // Only a FragmentActivity host can run the permission request; with any other host
                // nothing opens, yet the listener still fires.
                if (getContext() instanceof FragmentActivity) {
                    BrowserPermissions.requestAudio((FragmentActivity) getContext(), new BrowserPermissions.PermissionCallback() {
                        @Override
                        public void onPermissionSuccess() {
                            goSpeech();
                        }

                        @Override
                        public void onPermissionFail() {

                        }
                    });
                }
                break;
            }
            case R.id.qr_scan_img: {
                if (getContext() == null) {
                    break;
                }
                if (ActivityUtils.isDoubleClick()) {
                    return;
                }
                if (getContext() instanceof FragmentActivity) {
                    BrowserPermissions.requestCamera((FragmentActivity) getContext(), new BrowserPermissions.PermissionCallback() {
                        @Override
                        public void onPermissionSuccess() {
                            enterQRPage();
                        }

                        @Override
                        public void onPermissionFail() {
                            // do nothing
                        }
                    });
                }
                break;
            }
            case R.id.urlbar_left:
                goRecommedSearchResultPage();
                break;
            case R.id.urlbar_urltext:
                goEnterUrlPage();
                break;
            default:
                goEnterUrlPage();
                break;
        }

        // This runs as soon as routing ends, so for speech and scan it fires before the user has
        // answered the permission prompt.
        if (null != mOnHomeTitleBarListener) {
            mOnHomeTitleBarListener.onHomeTitleBarClick();
        }
        BusProvider.getInstance().post(new StateEvent(1));
    }

    /**
     * Runs only after audio permission is granted; if no home page view is registered under the
     * key, nothing happens.
     */
    private void goSpeech() {
        Statistics.onEvent("", "");
        HomePageView homePageView = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
        if (homePageView == null) {
            return;
        }
        homePageView.setTitle("hostpage");
    }

    private void enterQRPage() {
        // The cast relies on the host being an Activity, which the FragmentActivity check in
        // onClick already ensured.
        if (!ActivityUtils.isActivityAlive((Activity) getContext())) {
            return;
        }
        HomePageView homePageView = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
        if (homePageView == null) {
            return;
        }
        if (homePageView.isSearchShowing()) {
            Statistics.onEvents(new String[]{});
        } else {
            Statistics.onEvents(new String[]{});
        }
        // Opens the scanner screen whichever statistics branch was taken above.
        getContext().startActivity(new Intent(getContext(), QRActivity.class));
    }

    /**
     * Needs a live Activity host and an inflated input field. The entity is looked up by the id
     * stored in updateTextHint; if the repository returns none, it falls back to the URL-entry
     * page.
     */
    private void goRecommedSearchResultPage() {
        Context context = getContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (!ActivityUtils.isActivityAlive(activity) || mUrlInput == null) {
            return;
        }
        HotWordsEntity hotWordsEntity = HotWordsRepository.getHotWordById(mHotWordId);
        if (hotWordsEntity != null) {
            HotWordsRepository.saveHotWord(hotWordsEntity);
            HotWordsNotifier.handleClick(activity, hotWordsEntity, 2);
        } else {
            goEnterUrlPage();
        }

    }


    /**
     * Public and also reached from the left icon's fallback, so its own 1000 ms guard applies on
     * top of onClick's checks. The search screen starts only when both services are registered,
     * while the statistics events fire either way.
     */
    public void goEnterUrlPage() {
        canEnterUrlPage = false;
        canEnterUrlPage = false;
        if (isFastDoubleClickSpecial()) {
            return;
        }
        HomePageView homePageView = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
        ActivityService activityService = ServiceRegistry.getInstance().getService("BrowserActivity_Search", ActivityService.class);
        boolean isSearch = false;
        if (homePageView != null && activityService != null) {
            // The cast requires a FragmentActivity host; mHotWordId is passed so the search screen
            // knows which hint was showing.
            activityService.start((FragmentActivity) getContext(), false, "", "", mHotWordId);

            isSearch = homePageView.isSearchShowing();
        }
        // The video location takes precedence over the search-showing state when picking the
        // event.
        if (TextUtils.equals(LOCATION_VIDEO, mLocation)) {
            Statistics.onEvents(new String[]{});
        } else if (isSearch) {
            Statistics.onEvents(new String[]{});
        } else {
            Statistics.onEvents(new String[]{});
        }
        Statistics.onEvents(new String[]{});
    }

    /**
     * Only accepted calls update the timestamp. With a last time of 5000, a call at 5600 gives 600
     * and returns true, leaving 5000 stored. A call at 6200 gives 1200, returns false and stores
     * 6200. A difference of zero or less, such as a clock moved back, also counts as accepted.
     */
    public boolean isFastDoubleClickSpecial() {
        long currentTime = System.currentTimeMillis();
        boolean specialDoubleClick = (0 < currentTime - mLastClickTime) && (currentTime - mLastClickTime < 1000);
        if (specialDoubleClick) {
            return true;
        }
        mLastClickTime = currentTime;
        return false;
    }


    /**
     * The argument is unboxed, so it must be non-null. The background and hint color depend on
     * mLocation, while the text color and icon selection do not.
     */
    @SuppressLint("ResourceAsColor")
    public void setNightMode(Boolean isNightMode) {
        setSelected(isNightMode);
        if (TextUtils.equals(mLocation, LOCATION_HOME)) {
            setBackgroundResource(R.drawable.home_topbar_home);
            mUrlInput.setHintTextColor(isNightMode ? ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_text_color_night) : ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_text_color_day));
        } else {
            setBackgroundResource(R.drawable.home_topbar_news_list);
            mUrlInput.setHintTextColor(isNightMode ? ResourceUtils.getColor(Browser.getApplication(), R.color.search_news_input_text_color_night) : ResourceUtils.getColor(Browser.getApplication(), R.color.search_news_input_text_color_day));
        }
        mUrlInput.setTextColor(isNightMode ? ResourceUtils.getColor(Browser.getApplication(), R.color.C031) : ResourceUtils.getColor(Browser.getApplication(), R.color.C030));
        mLeftIcon.setSelected(isNightMode);
        mRightIcon.setSelected(isNightMode);
        mHomeSpeechIcon.setSelected(isNightMode);
    }

    public interface OnHomeTitleBarListener {
        void onHomeTitleBarClick();
    }

    /**
     * A null entity or empty title restores the default hint and sets the id to -1, so the left
     * icon's lookup uses that id.
     */
    public void updateTextHint(final HotWordsEntity hotWordsEntity) {
        if (mUrlInput == null) {
            return;
        }
        if (hotWordsEntity != null && !TextUtils.isEmpty(hotWordsEntity.title)) {
            mUrlInput.setHint(hotWordsEntity.title);
            mHotWordId = hotWordsEntity._id;
        } else {
            mUrlInput.setHint(R.string.default_web_title);
            mHotWordId = -1;
        }
    }

    /**
     * The offset is relative and accumulates: two calls with -10 move the bar 20 px up from where
     * it was laid out.
     */
    public void onSearchAddressMoveDy(int dy) {
        offsetTopAndBottom(dy);
        invalidate();
    }

    public void setLocation(String location) {
        mLocation = location;
    }
}
