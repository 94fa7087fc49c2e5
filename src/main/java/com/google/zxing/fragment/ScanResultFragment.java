/*
 * Shows the text of a scanned code that was neither a link nor a product, with a toolbar that
 * returns to scanning and search and copy buttons that post the text on the BusProvider bus.
 * onCreate reads the container id, the night flag and the two layout ids from the arguments.
 * onViewCreated reads the text and the desktop flag, styles the views for night mode and posts a
 * code-type-7 bean. Tapping the toolbar builds a new ScanFragment with the same argument keys and
 * puts it in the same container.
 */
package com.google.zxing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.base.bus.BusProvider;
import com.veltetor.compats.CompatBrowser;
import com.google.zxinglib.R;
import com.google.zxinglib.base.BaseFragment;
import com.google.zxinglib.bean.ScanResultBean;

public class ScanResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Must equal ScanFragment.IS_FROM_DESKTOP, because the two fragments pass the flag back and
     * forth under this key.
     */
    protected static final String IS_FROM_DESKTOP = "is_from_desktop";

    protected int mContainId;

    private LinearLayout mToolBar;
    private TextView mBackText;
    private ImageView mBackBtn;
    private TextView mResultTextView;
    private View mDivierView;
    private LinearLayout mBtnContainer;
    private View mBlankView;

    private String textCode;

    /**
     * 是否从桌面桌面得来
     */
    private boolean isdesktop;

    /**
     * 是否夜间模式，此值需要主项目传过来
     */
    protected boolean isNight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Keys match those written by ScanFragment.loadScanResultFragment; a missing key reads as
        // 0 or false.
        if (args != null) {
            mContainId = args.getInt("containers_id");
            isNight = args.getBoolean("is_night_mode");
            mScanResId = args.getInt("scan_fragment_id");
            mScanResultResId = args.getInt("scan_result_fragment_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(mScanResultResId, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // The text comes from ScanFragment under "text"; a missing key gives null, which the
        // TextView shows as empty.
        textCode = bundle.getString("text");
        isdesktop = bundle.getBoolean(IS_FROM_DESKTOP, false);

        mDivierView = view.findViewById(R.id.divider_1);
        mBackBtn = (ImageView) view.findViewById(R.id.qr_back_iv);
        mResultTextView = (TextView) view.findViewById(R.id.qr_result_text);
        mBackText = (TextView) view.findViewById(R.id.qr_toolbar_text);
        mBtnContainer = (LinearLayout) view.findViewById(R.id.qr_result_btn_container);
        mBlankView = view.findViewById(R.id.white_view);
        mToolBar = (LinearLayout) view.findViewById(R.id.qr_tool_view);
        mToolBar.setOnClickListener(this);
        mResultTextView.setText(textCode);
        view.findViewById(R.id.qr_search).setOnClickListener(this);
        view.findViewById(R.id.qr_copy).setOnClickListener(this);

        //这个是初始化执行函数
        initNightMode(isNight); //初始化夜间模式
        // Posts a code-type-7 bean each time this view is created, including after configuration
        // changes.
        uploadTJEvent();    //上传给主项目事件
    }

    private void uploadTJEvent() {
        ScanResultBean bean = new ScanResultBean();
        bean.setIsSuccess(true);
        bean.setCodeType(7);
        BusProvider.getInstance().post(bean);
    }

    private void initNightMode(boolean mIsNightMode) {
        // Night mode is signalled through the views' selected state, so the drawables and colour
        // state lists must define a selected variant; colours are resolved through the application
        // context.
        mToolBar.setSelected(mIsNightMode);
        mDivierView.setSelected(mIsNightMode);
        mResultTextView.setSelected(mIsNightMode);
        mBlankView.setSelected(mIsNightMode);
        mResultTextView.setSelected(mIsNightMode);
        if (mIsNightMode) {
            mBackBtn.setImageResource(R.drawable.actionbar_back_src_night);
            mBackText.setTextColor(ContextCompat.getColorStateList(CompatBrowser.getApplication(), R.color.text_color_title_night));

        } else {
            mBackBtn.setImageResource(R.drawable.actionbar_back_src_light);
            mBackText.setTextColor(ContextCompat.getColorStateList(CompatBrowser.getApplication(), R.color.text_color_title));
        }
    }

    @Override
    public void onClick(View v) {
        // A bean is built on every click but posted only for search (code type 2, the same type
        // ScanFragment uses for web links) or copy (code type 3).
        ScanResultBean bean = new ScanResultBean();
        int id = v.getId();
        if (id == R.id.qr_tool_view) {
            loadScanFragment();
        } else if (id == R.id.qr_search) {
            bean.setIsSuccess(true);
            bean.setCodeType(2);
            bean.setCodeString(textCode);
            BusProvider.getInstance().post(bean);
        } else if (id == R.id.qr_copy) {
            bean.setIsSuccess(true);
            bean.setCodeType(3);
            bean.setCodeString(textCode);
            BusProvider.getInstance().post(bean);
        }
    }


    private void loadScanFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ScanFragment scanFragment = new ScanFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FROM_DESKTOP, isdesktop);
        bundle.putInt("containers_id", mContainId);
        bundle.putBoolean("is_night_mode", isNight);
        // The received layout ids are passed through unchanged; ScanFragment set them to the
        // library's own layouts.
        bundle.putInt("scan_fragment_id", mScanResId);
        bundle.putInt("scan_result_fragment_id", mScanResultResId);
        scanFragment.setArguments(bundle);

        // Unlike ScanFragment, there is no check for a zero container id before replacing;
        // allowing state loss keeps the commit from throwing after state save.
        ft.replace(mContainId, scanFragment);
        ft.commitAllowingStateLoss();

    }

}
