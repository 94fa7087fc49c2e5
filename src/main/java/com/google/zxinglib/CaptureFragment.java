/*
 * Hosts the QR scanning flow inside a container chosen by the caller: onCreate reads the container
 * id and night flag from the arguments that PluginManager sets. onCreateView inflates the root
 * layout with the CaptureStyle theme and wires the back text. It then at once replaces the
 * container's content with a ScanFragment, configured through layout ids placed in its arguments.
 * The fragment stays registered on the event bus from onCreate to onDestroy, and it signals
 * leaving by posting a ScanResultBean instead of removing itself.
 */
package com.google.zxinglib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetor.base.bus.BusProvider;
import com.google.zxing.fragment.ScanFragment;
import com.google.zxinglib.bean.ScanResultBean;

public class CaptureFragment extends Fragment implements DialogInterface.OnKeyListener {

    private static final String TAG = "Browser_Capture";

    private TextView mBackTv;
    private int mContainerId;
    private Context mContext;
    private boolean isNight;
    public static final String IS_FROM_DESKTOP = "is_from_desktop";
    private View mRootView;
    /**
     * Nothing in this class changes this value, so the ScanFragment always receives
     * IS_FROM_DESKTOP as true.
     */
    private boolean isdesktop = true;
    /**
     * setUserVisibleHint sets this, initView sets it true, and handling back sets it false.
     */
    private boolean isCaptureVisible = false;

    public static CaptureFragment newInstance (){

        CaptureFragment fragment = new CaptureFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isCaptureVisible = isVisibleToUser;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the container id stays 0 and day mode is used.
        Bundle bundle = getArguments();
        if(bundle!=null){
            mContainerId = bundle.getInt("containers_id");
            isNight = bundle.getBoolean("is_night_mode");
        }
        BusProvider.getInstance().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {


        // Cloning the inflater with a ContextThemeWrapper applies the CaptureStyle theme to this
        // layout only, not to the host activity.
        LayoutInflater capturefragmentInflater = inflater.cloneInContext(
                new ContextThemeWrapper(getActivity(),R.style.CaptureStyle));

        mRootView = capturefragmentInflater.inflate(R.layout.qr_root,container,false);
        // mContext was set in onAttach, which runs before onCreateView.
        initView(mContext);

        return mRootView;
    }

    private void initView(Context context) {
        isCaptureVisible = true;
        View root = mRootView;
        mContext = context;
        mBackTv = (TextView) root.findViewById(R.id.activity_back_tv);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showScanFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    public void showScanFragment() {
        FragmentActivity activity = getActivity();
        // A commit on a finishing or destroyed activity, or from a fragment that is not added,
        // would fail, so the scan screen is skipped in those cases.
        if(activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded() ){
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FROM_DESKTOP, isdesktop);
        bundle.putInt("containers_id", mContainerId);
        bundle.putBoolean("is_night_mode", isNight);
        // These layout ids let ScanFragment inflate this module's permission dialog, scan view and
        // text result view.
        bundle.putInt("permission_dialog_res_id", R.layout.qr_permission_dialog);
        bundle.putInt("scan_fragment_id",R.layout.qr_code_scan);
        bundle.putInt("scan_result_fragment_id",R.layout.qr_text_result);
        ScanFragment fragment = ScanFragment.newInstance(bundle);

        // replace removes whatever fragments the activity's manager holds in this container and
        // then adds the ScanFragment.
        transaction.replace(mContainerId, fragment);

        // commitAllowingStateLoss avoids an exception when the activity state is already saved,
        // but the transaction is then lost on restore.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Posts code type 0, which matches none of the ScanResultBean constants, with success true;
     * bus subscribers decide how to close the scanner.
     */
    public void onBackPressed() {

        ScanResultBean resultBean = new ScanResultBean();
        resultBean.setCodeType(0);
        resultBean.setIsSuccess(true);
        BusProvider.getInstance().post(resultBean);
        isCaptureVisible = false;

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            return true;
        }
        return false;
    }
}
