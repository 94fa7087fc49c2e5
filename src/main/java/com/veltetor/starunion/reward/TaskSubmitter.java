/*
 * Sends task requests to one fixed finish-task endpoint, the methods differing only in the type
 * code and the record encoded into the "data" field. Each method builds the common parameters and
 * that field on BackgroundExecutor, then posts the HTTP request through a Handler made for that
 * call, so HttpClient.request is always invoked on the main looper. A null callback, or a null
 * model where one is taken, makes the call return at once, so the callback is never invoked and
 * nothing is sent. Calls are independent and not deduplicated, so submitting twice sends two
 * requests.
 */
package com.veltetor.starunion.reward;

import android.os.Handler;
import android.os.Looper;

import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.starunion.reward.model.KeywordRewardModel;
import com.veltetor.starunion.utils.ParamBuilder;
import com.veltetor.utils.ApiClient;
import com.network.http.HttpClient;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

public class TaskSubmitter {

    /**
     * Encodes the model with type code 11 through TaskRecordEncoder.
     */
    public static void submitTaskType11(final KeywordRewardModel model, final AbsCallback callback) {
        if (model == null || callback == null) {
            return;
        }
        // The Handler is bound to the main looper rather than the calling thread, so this method
        // may be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Parameter building and encoding run off the main thread; the finished params are
                // then handed to the main thread and not touched again here.
                final HttpParams params = ApiClient.buildCommonParams();
                params.put("data", TaskRecordEncoder.encodeTaskType11(model));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpClient.request("https://backend.example/V30/apiTask/finishTask", params, callback);
                        // Clears anything still queued on this per-call handler; because the
                        // handler belongs to this call alone, other submissions are unaffected.
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });
    }

    /**
     * Same flow as submitTaskType11, encoding the model with type code 2.
     */
    public static void submitTaskType2(final KeywordRewardModel model, final AbsCallback callback) {
        if (model == null || callback == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpParams params = ApiClient.buildCommonParams();
                params.put("data", TaskRecordEncoder.encodeTaskType2(model));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpClient.request("https://backend.example/V30/apiTask/finishTask", params, callback);
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });
    }

    /**
     * Same flow again, encoding the model with type code 13.
     */
    public static void submitTaskType13(final KeywordRewardModel model, final AbsCallback callback) {
        if (model == null || callback == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpParams params = ApiClient.buildCommonParams();
                params.put("data", TaskRecordEncoder.encodeTaskType13(model));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpClient.request("https://backend.example/V30/apiTask/finishTask", params, callback);
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });
    }

    /**
     * 提交任务进度
     */
    public static void submitTaskProgress(AbsCallback callback, final int step, final String taskCpcTestType) {
        if (callback == null) {
            return;
        }

        final Handler uiHandler = new Handler(Looper.getMainLooper());

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpParams params = ApiClient.buildCommonParams();
                // The step argument is used directly as the type code with no record, and
                // taskCpcTestType is sent as a separate plain parameter.
                params.put("data", ParamBuilder.buildEncryptedParams(step, null));
                params.put("taskCpcTestType", taskCpcTestType);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpClient.request("https://backend.example/V30/apiTask/finishTask", params, callback);
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });
    }

    /**
     * Sends type code 6 with no record, so unlike the model-based methods only a null callback is
     * rejected.
     */
    public static void submitTaskType6(final AbsCallback callback) {
        if (callback == null) {
            return;
        }

        final Handler uiHandler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpParams params = ApiClient.buildCommonParams();
                params.put("data", ParamBuilder.buildEncryptedParams(6, null));

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpClient.request("https://backend.example/V30/apiTask/finishTask", params, callback);
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });
    }

    /**
     * Same as submitTaskType6 but with type code 8.
     */
    public static void submitTaskType8(final AbsCallback callback) {
        if (callback == null) {
            return;
        }
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpParams params = ApiClient.buildCommonParams();
                params.put("data", ParamBuilder.buildEncryptedParams(8, null));

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpClient.request("https://backend.example/V30/apiTask/finishTask", params, callback);
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                });
            }
        });
    }
}
