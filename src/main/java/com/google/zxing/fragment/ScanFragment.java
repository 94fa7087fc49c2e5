/*
 * Runs a camera scan screen inside a host container and turns each decoded code into a
 * ScanResultBean posted on the BusProvider bus, or into a ScanResultFragment for plain text. The
 * SurfaceHolder callbacks drive the camera. Surface creation opens the CameraManager driver, sets
 * up the flash icon and the scan-line animation, and creates the CaptureActivityHandler. Surface
 * destruction stops that handler and closes the driver. A static, weakly referenced
 * ScanLineHandler moves the scan line down the framing rectangle in small timed steps. Gallery
 * images are decoded on a worker thread by scanningImage, and the result comes back on the main
 * thread into the same handleDecode path used for decoded results.
 */
package com.google.zxing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FileUtils;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.decoding.InactivityTimer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.view.CameraPermissionDialog;
import com.google.zxing.view.Utils;
import com.google.zxing.view.ViewfinderView;
import com.google.zxinglib.R;
import com.google.zxinglib.base.BaseFragment;
import com.google.zxinglib.bean.ScanResultBean;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

public class ScanFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "ScanFragment";

    /**
     * Vibration length in milliseconds, used by both the VibrationEffect and the legacy vibrate
     * overloads.
     */
    private static final long VIBRATE_DURATION = 200L;

    protected static final String IS_FROM_DESKTOP = "is_from_desktop";

    /**
     * Request code for the image picker; onActivityResult does not compare against it.
     */
    private static final int PIC_REQUEST_CODE = 1;

    /**
     * Null until initCamera succeeds and again after destroyCamera, so onResume treats null as
     * "camera not running".
     */
    private CaptureActivityHandler handler;
    private boolean vibrate;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ViewfinderView viewfinderView;
    /**
     * Framing rectangle in screen pixels, cached by initScanLine and read by ScanLineHandler to
     * bound the scan line's travel.
     */
    private Rect frame;
    private ImageView scanLine;
    private InactivityTimer inactivityTimer;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * 扫描动画处理条
     */
    private ScanLineHandler scanLineHandler;
    private TextView mLocalPicBtn;

    /**
     * Stays 1 until initControl reads the real screen density; it scales every dp offset of the
     * scan line.
     */
    private float density = 1f;
    private ImageView flashIv;
    private ImageView mBackView;

    private boolean isDesktop;

    /**
     * 是否夜间模式，此值需要主项目传过来
     */
    protected boolean isNight;

    /**
     * dialog的资源ID
     */
    private int dialogLayoutRes = 0;

    /**
     * Id of the host container that fragment replacements target; 0 (missing argument) means
     * loadScanResultFragment commits nothing.
     */
    protected int mContainId;
    private String photoPath;

    //加载 ScanFragment
    public static ScanFragment newInstance(Bundle bundle) {
        ScanFragment scanFragment = new ScanFragment();
        scanFragment.setArguments(bundle);
        return scanFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match those written by ScanResultFragment.loadScanFragment and by the
        // host; a missing key reads as 0 or false.
        Bundle args = getArguments();
        if (args != null) {
            mContainId = args.getInt("containers_id");
            isNight = args.getBoolean("is_night_mode");
            dialogLayoutRes = args.getInt("permission_dialog_res_id");
            mScanResId = args.getInt("scan_fragment_id");
            mScanResultResId = args.getInt("scan_result_fragment_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id comes from arguments and must contain every view id that initControl looks
        // up.
        return inflater.inflate(mScanResId, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inactivityTimer = new InactivityTimer(getActivity(), this);

        //二维码扫描动画
        scanLineHandler = new ScanLineHandler(this);

        // Null formats and charset are handed to CaptureActivityHandler when the camera first
        // opens.
        decodeFormats = null;
        characterSet = null;
        vibrate = true;

        initControl(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result with data is treated as a picked image, because the picker is the
        // only activity this fragment starts for a result.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            decodeLocalPhoto(uri);
        }
    }

    private void initControl(View view) {
        surfaceView = (SurfaceView) view.findViewById(R.id.qr_preview_view);
        surfaceHolder = surfaceView.getHolder();
        // The preview stays black until a framing rectangle exists; initScanLine and onResume then
        // switch it to translucent.
        surfaceView.setBackgroundResource(R.color.qr_black);
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces were required for camera preview on old Android versions; newer
        // versions set the type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        density = Utils.getScreenDensity(getActivity());

        FrameLayout findViewContain = (FrameLayout) view.findViewById(R.id.qr_findercontain);
        // The viewfinder overlay is created in code and added to the layout's container, not
        // inflated.
        viewfinderView = new ViewfinderView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewContain.addView(viewfinderView, params);

        flashIv = (ImageView) view.findViewById(R.id.qr_flash_iv);
        mBackView = (ImageView) view.findViewById(R.id.qr_back_iv);
        mLocalPicBtn = (TextView) view.findViewById(R.id.qr_local_phone);

        mLocalPicBtn.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        flashIv.setOnClickListener(this);

        scanLine = (ImageView) view.findViewById(R.id.qr_scan_line_iv);
        // A hardware layer lets the frequent translationY changes from ScanLineHandler move the
        // cached layer instead of redrawing the image.
        scanLine.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera is opened only here, because openDriver needs a live surface holder.
        Log.d(TAG, "surfaceCreated");
        //打开相机
        initCamera(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed");
        destroyCamera();
    }

    //初始化相机
    private void initCamera(SurfaceHolder surfaceHolder) {

        if (getActivity() == null) {
            return;
        }

        if (surfaceHolder == null) {
            return;
        }

        try {
            // Any exception here, such as a missing camera permission, leads to the failure dialog
            // instead of a crash.
            CameraManager.getInstance(getActivity()).openDriver(surfaceHolder);
            initFlash();
            initScanLine();
            // The existing handler is kept if present; destroyCamera nulls it, so each new surface
            // gets a fresh one.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            }

        } catch (Exception e) {
            Log.e(TAG, "注意，相机调起失败 exception");
            e.printStackTrace();
            createCameraFailDialog();
        }
    }

    private void createCameraFailDialog() {
        final CameraPermissionDialog dialog = new CameraPermissionDialog(getContext(), dialogLayoutRes);
        dialog.show();
        dialog.setMessage("调用相机出现问题，您可能需要为应用设置摄像机权限");
        dialog.setPositiveButtonText("确定");
        dialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //判断手机版本，6.0就去打开权限页
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    quitQrModel();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    //退出二维码 适合调用相机失败
    private void quitQrModel() {
        // Posts a bean with code type 0 and success set, then stops the inactivity timer; the back
        // button and the pre-API-23 dialog path both use this.
        if (getActivity() != null) {
            ScanResultBean scanResultBean = new ScanResultBean();
            scanResultBean.mCodeType = 0;
            scanResultBean.mIsSuccess = true;

            BusProvider.getInstance().post(scanResultBean);
        }
        destoryTimer();
    }

    //释放相机
    private void destroyCamera() {
        // The decode handler is stopped synchronously before the driver is closed, so decoding is
        // finished before the camera is released.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance(getActivity()).closeDriver();
    }

    //初始化 flash 也就是初始化 闪光灯
    private void initFlash() {

        if (flashIv == null) {
            return;
        }
        // The flash icon is shown only when CameraManager reports a touch-controlled flash mode;
        // its selected state mirrors whether the flash is on.
        if (isFlashModeTouch()) {
            flashIv.setVisibility(View.VISIBLE);
            flashIv.setSelected(isFlashModeOn());
        } else {
            flashIv.setVisibility(View.GONE);
        }
    }

    private boolean isFlashModeOn() {
        return getActivity() != null && CameraManager.getInstance(getActivity()).isFlashModeOn();
    }

    private boolean isFlashModeTouch() {
        return getActivity() != null && CameraManager.getInstance(getActivity()).isFlashModeTouch();
    }

    //初始化动画
    private void initScanLine() {
        frame = CameraManager.getInstance(getActivity()).getFramingRect();
        if (frame != null) {
            ViewGroup.LayoutParams params = scanLine.getLayoutParams();
            // The line is 40 dp narrower than the frame, for example 600 - 40 × 3 = 480 px at
            // density 3.
            params.width = frame.width() - (int) (40 * density);

            if (scanLine != null) {
                scanLine.setLayoutParams(params);
            }

            if (surfaceView != null) {
                surfaceView.setBackgroundResource(R.color.qr_translucent);
            }

            if (scanLineHandler != null) {
                // Message 0 is ScanLineHandler.MSG_SCAN_ANIM; the first step runs 300 ms after the
                // camera opens, and later steps schedule themselves.
                scanLineHandler.sendEmptyMessageDelayed(0, 300);
            }
        }
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     */
    public void handleDecode(Result rawResult) {

        if (inactivityTimer != null) {
            // Reports activity to the timer so it does not fire while results are still arriving.
            inactivityTimer.onActivity();
        }

        playBeepSoundAndVibrate();

        closeLight();

        // The scan line is frozen for every decoded result, including the early return below.
        if (scanLineHandler != null) {
            scanLineHandler.removeMessages(0);
        }

        ParsedResult parsedResult = ResultParser.parseResult(rawResult);
        ParsedResultType resultType = parsedResult.getType();

        ScanResultBean scanResultBean = new ScanResultBean();
        // An empty display result returns here: nothing is posted, and the timer keeps running
        // while the scan line stays stopped.
        if (TextUtils.isEmpty(parsedResult.getDisplayResult())) {
            return;
        }

        if (resultType.equals(ParsedResultType.URI)) {
            String url = rawResult.getText();
            scanResultBean.setIsSuccess(true);

            if (url != null && !URLUtil.isNetworkUrl(url)) {
                url = "http://" + url; //添加http://
            }

            Uri uri = Uri.parse(url);
            if (!TextUtils.isEmpty(uri.getQueryParameter("stamp"))) { //导航 二维码
                scanResultBean.setCodeType(1);
            } else { //网址 二维码
                scanResultBean.setCodeType(2);
            }
            scanResultBean.setCodeString(url);
            BusProvider.getInstance().post(scanResultBean);

        } else if (resultType.equals(ParsedResultType.PRODUCT) || resultType.equals(ParsedResultType.ISBN)) {
            String productUrl = rawResult.getText();
            scanResultBean.setIsSuccess(true);
            scanResultBean.setCodeType(5);
            scanResultBean.setCodeString(productUrl);
            BusProvider.getInstance().post(scanResultBean);

        } else {
            // Any other type, such as plain text, opens the text result screen instead of posting
            // a bean.
            String resultText = rawResult.getText();
            loadScanResultFragment(resultText);
        }

        // Reached for every non-empty result, whichever branch ran.
        destoryTimer();

    }

    /**
     * 可扫描自定义二维码
     */
    public void loadScanResultFragment(String scanResultText) {
        ScanResultFragment scanResultFragment = new ScanResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FROM_DESKTOP, isDesktop);
        bundle.putString("text", scanResultText);
        bundle.putInt("containers_id", mContainId);
        bundle.putBoolean("is_night_mode", isNight);
        // The result screen always receives this library's own scan and result layouts, not the
        // layout ids this fragment was given.
        bundle.putInt("scan_fragment_id", R.layout.qr_code_scan);
        bundle.putInt("scan_result_fragment_id", R.layout.qr_text_result);
        scanResultFragment.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (mContainId != 0) {
            ft.replace(mContainId, scanResultFragment);
            // Allowing state loss keeps the commit from throwing when a decode arrives after the
            // activity has saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    private void playBeepSoundAndVibrate() {
        // Only vibration is produced. API 26+ uses a one-shot VibrationEffect at default
        // amplitude, and older versions use the duration overload.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(VIBRATE_DURATION);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qr_back_iv) {
            quitQrModel();

        } else if (id == R.id.qr_flash_iv) {
            // The icon's selected state serves as the current flash state for the toggle.
            if (flashIv.isSelected()) {
                closeLight();
            } else {
                openLight();
            }

        } else if (id == R.id.qr_local_phone) {
            checkPermissionAndToPhotos();
        }
    }

    private void checkPermissionAndToPhotos() {
        FragmentActivity activity = getActivity();
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        BrowserPermissions.requestImageSelect(activity, new BrowserPermissions.PermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                // The permission answer can arrive after the activity has gone, so liveness is
                // checked again before opening the picker; a refusal does nothing.
                if (ActivityUtils.isActivityAlive(getActivity())) {
                    loadLocalPhotos();
                }
            }

            @Override
            public void onPermissionFail() {

            }
        });
    }

    private void loadLocalPhotos() {
        // Bean type 6 is posted before the picker opens; the chosen image returns through
        // onActivityResult.
        ScanResultBean scanResultBean = new ScanResultBean();
        scanResultBean.setIsSuccess(true);
        scanResultBean.setCodeType(6);
        BusProvider.getInstance().post(scanResultBean);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        this.startActivityForResult(i, PIC_REQUEST_CODE);
    }

    //关闭灯光
    private void closeLight() {
        if (getActivity() == null) {
            return;
        }
        // The flash and the icon's selected state are changed together so the toggle in onClick
        // stays in step.
        CameraManager.getInstance(getActivity()).closeFlash();
        if (flashIv != null) {
            flashIv.setSelected(false);
        }
    }

    //打开灯光
    private void openLight() {
        if (getActivity() == null) {
            return;
        }
        CameraManager.getInstance(getActivity()).openFlash();
        if (flashIv != null) {
            flashIv.setSelected(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a handler the camera has not opened yet, and initScanLine will start the
        // animation and set the background when it does.
        if (handler == null) {
            return;
        }
        if (scanLineHandler != null) {
            scanLineHandler.sendEmptyMessageDelayed(0, 300);
        }
        if (surfaceView != null) {
            surfaceView.setBackgroundResource(R.color.qr_translucent);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing blackens the preview, turns the flash off and stops the scan line; the camera
        // itself is released by surfaceDestroyed.
        if (surfaceView != null) {
            surfaceView.setBackgroundResource(R.color.qr_black);
        }
        if (flashIv != null && flashIv.isSelected()) {
            closeLight();
        }
        if (scanLineHandler != null) {
            scanLineHandler.removeMessages(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the strong reference; any message still queued is ignored by ScanLineHandler once
        // the fragment is detached.
        scanLineHandler = null;
        destoryTimer();
        inactivityTimer = null;
    }

    private void destoryTimer() {
        if (inactivityTimer != null) {
            // Called from handleDecode, quitQrModel and onDestroy, so shutdown can run more than
            // once for the same timer.
            inactivityTimer.shutdown();
        }
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while the camera is closed.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }
    }

    /**
     * 静态handler类
     */
    private static class ScanLineHandler extends Handler {

        /**
         * Same value as the literal 0 the fragment uses with sendEmptyMessageDelayed and
         * removeMessages.
         */
        private static final int MSG_SCAN_ANIM = 0;
        private static final int LINE_SCAN_DELAY = 6;
        private static final int LINE_SCAN_DISTANCE = 1;

        private WeakReference<ScanFragment> wr;
        /**
         * Current Y offset of the line in pixels; 0 means "not started". It survives pause and
         * resume, so the line continues from where it stopped.
         */
        private float start;

        public ScanLineHandler(ScanFragment wr) {
            this.wr = new WeakReference<>(wr);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected or detached fragment ends the loop, because no further message is
            // scheduled.
            if (wr == null ||
                    wr.get() == null ||
                    !wr.get().isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_SCAN_ANIM:
                    animateScanLine();
                    break;
            }
        }

        private void animateScanLine() {
            ScanFragment scanFragment = wr.get();
            if (scanFragment == null || scanFragment.frame == null || scanFragment.scanLine == null) {
                return;
            }
            //第一次开始动画时，start为0，此时初始Y值为扫描框上方的Y值
            if (start == 0) {
                start = scanFragment.frame.top + scanFragment.density * 16;
            } else {
                if (start >= scanFragment.frame.bottom - scanFragment.density * 30) {
                    start = scanFragment.frame.top + scanFragment.density * 16;
                } else {
                    start += scanFragment.density * LINE_SCAN_DISTANCE;
                }
            }

            scanFragment.scanLine.setTranslationY(start);
            if (scanFragment.scanLine.getVisibility() != View.VISIBLE) {
                scanFragment.scanLine.setVisibility(View.VISIBLE);
            }

            // Self-rescheduling every 6 ms; the loop stops only through removeMessages(0) in
            // onPause or handleDecode, or through the check in handleMessage.
            sendEmptyMessageDelayed(MSG_SCAN_ANIM, LINE_SCAN_DELAY);


        }

    }

    //以下这些是解析本地二维码
    private void decodeLocalPhoto(final Uri uri) {
        // The path is resolved on the main thread, and decoding runs on a plain new thread.
        photoPath = FileUtils.getRealPathFromUri(getContext(), uri);

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Result result = scanningImage(photoPath);

                // The outcome is handled on the main thread, where the result screen and its
                // subscribers run.
                new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                // The fragment may have been removed while the decode ran, and then the outcome is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                // A failed decode posts code type 4; a success goes through handleDecode like a
                // camera result.
                if (result == null) {
                    ScanResultBean scanResultBean = new ScanResultBean();
                    scanResultBean.setIsSuccess(true);
                    scanResultBean.setCodeType(4);
                    BusProvider.getInstance().post(scanResultBean);
                } else {
                    handleDecode(result);
                }
                }
                });
            }
        }).start();
    }

    /**
     * 扫描二维码图片的方法
     */
    public Result scanningImage(String path) {
        // Returns null for an empty path, an unreadable image, no QR code, a checksum or format
        // error, any other exception, or running out of memory.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // 先获取原大小
            // The first pass reads only the dimensions; no pixel memory is allocated.
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // 图片高度 / 400，并获得比例
            int sampleSize = (int) (options.outHeight / (float) 400);
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            options.inSampleSize = sampleSize;
            //得到本地压缩完的图片
            Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);

            if (scanBitmap == null) {
                return null;
            }
            // 长宽
            int width = scanBitmap.getWidth();
            int height = scanBitmap.getHeight();
            // 像素数组
            int[] pixels = new int[width * height];
            //读取像素
            scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // Only QR codes are looked for in picked images, and the hint makes their bytes decode
            // as UTF-8.
            QRCodeReader reader = new QRCodeReader();

            return reader.decode(bitmap, hints);

        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}
