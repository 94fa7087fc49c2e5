/*
 * Hosts a barcode/QR scan screen: onCreate lays out the immersive status bar, starts the scanner
 * plugin into a container view, then registers on the event bus. Scan results come back as bus
 * events to onScanResultEvent, which hands successful ones to a QRResultHandler. onDestroy
 * unregisters from the bus, and leaving by back press uses no transition animation.
 */
package com.veltetor.qrcodemodel;

import android.os.Bundle;

import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.webframe.WebConfig;
import com.google.zxinglib.PluginManager;
import com.google.zxinglib.bean.ScanResultBean;
import com.squareup.otto.Subscribe;

/**
 * 二维码扫描界面
 */
public class QRActivity extends BaseActivity {

    public QRResultHandler mQRHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        setupImmersionBar();
        createMask();
        // 打开扫描界面，扫描条形码或二维码
        new PluginManager(this).startScan(this, R.id.scan_model_container, WebConfig.getInstance().getScanConfig());
        // Registration is what lets the @Subscribe method receive ScanResultBean posts; it is
        // paired with the unregister in onDestroy so the bus stops delivering to a destroyed
        // screen.
        BusProvider.getInstance().register(this);
    }

    private void setupImmersionBar() {
        if (getWindow() == null) return;
        StatusBarHelper.setStatusBarHeightById(getWindow().getDecorView(), R.id.immersion_bar_stub);
        StatusBarHelper.setBackgroundColorById(getWindow().getDecorView(), R.id.immersion_bar_stub, R.color.C010, mIsModeNight);
        StatusBarHelper.setStatusBarFont(this, false);
    }

    @Subscribe
    public void onScanResultEvent(ScanResultBean bean) {
        // Failed or null results are dropped silently, so the scan screen stays open and nothing
        // is handled.
        if (bean == null || !bean.mIsSuccess) return;
        int codeType = bean.mCodeType;
        String result = bean.mCodeString;
        // The handler is created lazily on the first successful result and reused for later ones.
        if (mQRHelper == null) mQRHelper = new QRResultHandler(this);
        mQRHelper.handleResult(result, codeType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
