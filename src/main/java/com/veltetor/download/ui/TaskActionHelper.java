/*
 * Handles the actions on single downloads in the download list. listener is meant for the rows'
 * action buttons: it reads the DownloadInfo from the button's tag and pauses, opens or resumes the
 * download by its status. The long-press sheet is a Dialog at the bottom of the screen.
 * performAction must set the target before a choice is made, because each sheet button reads
 * target when tapped and passes it to the matching Callback method. One sheet is kept at a time.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.downloadprovider.downloads.DownloadInfo;
import com.veltetor.downloadprovider.downloads.DownloadManager;

/**
 * The actions on one download: the row's action button (pause, go on, open or install) and the
 * sheet shown on a long press (open folder, rename, download again, delete). The sheet hands
 * the chosen action to the Callback.
 */
public class TaskActionHelper {

    /**
     * Receives the action chosen in the sheet, together with the target download.
     */
    public interface Callback {
        void onRedownloadRequested(DownloadInfo info);

        void onRenameRequested(DownloadInfo info);

        void onDeleteRequested(DownloadInfo info);

        void onOpenDirRequested(DownloadInfo info);
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * The sheet now showing or last shown. A new showTaskAction dismisses a showing one before
     * replacing it.
     */
    private Dialog sheet;
    /**
     * Read when a sheet button is tapped rather than when the sheet opens, so it is the last value
     * passed to performAction.
     */
    private DownloadInfo target;

    /** The rows' action button: its tag is the row's DownloadInfo. */
    public final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without a DownloadInfo tag are ignored.
            if (!(v.getTag() instanceof DownloadInfo)) {
                return;
            }
            DownloadInfo info = (DownloadInfo) v.getTag();
            DownloadManager manager = DownloadManager.getInstance();
            // Running or pending downloads pause and finished ones open. Any other status resumes,
            // but only when NetworkUtils2 allows the network.
            if (info.status == DownloadManager.STATUS_RUNNING || info.status == DownloadManager.STATUS_PENDING) {
                manager.pauseDownload(info.id);
            } else if (info.status == DownloadManager.STATUS_SUCCESS) {
                // State 1 means the APK's app is installed, so the app is launched. Otherwise the
                // file is opened with its derived type.
                if (DownloadListAdapter.getTaskState(info) == 1) {
                    DownloadFileUtils.openFile(activity, info);
                } else {
                    DownloadFileUtils.openFile(activity, info.id, DownloadFileUtils.getMimeType(info));
                }
            } else if (NetworkUtils2.isNetworkAllowed(Browser.getApplication(), true)) {
                manager.resumeTask(info.id);
            }
        }
    };

    public TaskActionHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Shows the action sheet; a finished download also offers its folder and a new name. */
    public void showTaskAction(int status, Activity activity, boolean night) {
        // No sheet is built for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (sheet != null && sheet.isShowing()) {
            sheet.dismiss();
        }
        sheet = new Dialog(activity, R.style.dialog);
        sheet.setContentView(R.layout.download_task_action);
        sheet.setCanceledOnTouchOutside(true);
        // getWindow can return null, so the gravity is set only when a window exists.
        if (sheet.getWindow() != null) {
            sheet.getWindow().setGravity(Gravity.BOTTOM);
        }
        // Open folder and rename show only for finished downloads. Download again and delete
        // always show.
        boolean finished = status == DownloadManager.STATUS_SUCCESS;
        bindAction(R.id.download_action_open_dir, finished, night);
        bindAction(R.id.download_action_rename, finished, night);
        bindAction(R.id.download_action_redownload, true, night);
        bindAction(R.id.download_action_delete, true, night);
        sheet.findViewById(R.id.download_action_layout).setBackgroundColor(
                ResourceUtils.getColor(activity, night ? R.color.B011 : R.color.B010));
        sheet.show();
    }

    private void bindAction(final int viewId, boolean visible, boolean night) {
        // The sheet's content must already be set, so this runs only from showTaskAction after
        // setContentView.
        TextView view = (TextView) sheet.findViewById(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setTextColor(ResourceUtils.getColor(activity, night ? R.color.C011 : R.color.C010));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes first, even when there is no target or callback.
                sheet.dismiss();
                DownloadInfo info = target;
                if (info == null || callback == null) {
                    return;
                }
                // Any id other than the first three, which here means the delete row, goes to
                // onDeleteRequested.
                if (viewId == R.id.download_action_open_dir) {
                    callback.onOpenDirRequested(info);
                } else if (viewId == R.id.download_action_rename) {
                    callback.onRenameRequested(info);
                } else if (viewId == R.id.download_action_redownload) {
                    callback.onRedownloadRequested(info);
                } else {
                    callback.onDeleteRequested(info);
                }
            }
        });
    }

    /** The download the sheet acts on. */
    public void performAction(DownloadInfo info) {
        this.target = info;
    }

    /** The list under the sheet: it stops scrolling while the sheet is up. */
    public void attachRecycler(RecyclerView recyclerView) {
        // A null list is ignored.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }
}
