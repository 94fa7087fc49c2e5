/*
 * Shows the download tasks in a RecyclerView, keeps them in step with the download service, and
 * runs per-task actions plus a multi-select edit mode. onCreate binds DownloadService. Once it
 * connects, the fragment registers as its listener, and each new-task, progress, status and size
 * callback is posted to the RecyclerView so the adapter changes on the UI thread. Normal taps,
 * long presses, and the delete and manage buttons first pass a storage-permission request.
 * Deletes, renames and restarts go through DownloadManager, the service or dialogs, then refresh
 * the adapter, the bottom bar and the manage button. A background thread polls external storage
 * every five seconds and posts the free-space text back through mainHandler.
 */
package com.veltetor.download.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.StorageUtils;
import com.veltetor.base.widget.MyEditText;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.recommendapp.RecommendAppHelper;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadInfo;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadMonitor;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list adapter's item and action listener, as the download event listener registered
 * on the service binder, and as the click handler for the three bottom-bar buttons.
 */
public class DownloadListFragment extends BaseFragment implements View.OnClickListener,
        DownloadListAdapter.ItemActionListener, DownloadEventListener, TaskActionHelper.Callback {

    /**
     * Public so the hosting activity can reach it; it stays null until onCreateView runs, which is
     * why most methods check it first.
     */
    public DownloadListAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private TextView selectAllButton;
    private TextView deleteButton;
    private TextView manageButton;
    private TextView diskSpaceText;
    private StorageMonitorThread storageMonitor;
    private DownloadManager downloadManager;
    /**
     * Null until onServiceConnected; onDestroy unregisters all listeners on it only if the
     * connection was ever made.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; the monitor thread and the delayed unwatch calls rely on it to reach that
     * thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * The list handed to the adapter's constructor; refreshFileName and showDeleteDialog read it
     * directly.
     */
    private List<DownloadInfo> downloadInfos = new ArrayList();
    private TaskActionHelper actionHelper;
    private RecommendAppHelper recommendHelper;
    /**
     * Static, so it is shared by every instance; it lets only the first tap in each rename dialog
     * select the name part of the text.
     */
    private static boolean selectNameOnClick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any task action, because handleTaskAction and the rename dialog call
        // through it.
        downloadManager = DownloadManager.getInstance();

        Intent intent = new Intent(getContext(), DownloadService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // serviceConnection, so no event callbacks reach this fragment until then.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        recommendHelper = new RecommendAppHelper(this, nightMode);
        // Started here rather than in onCreateView so recommendations can load before the adapter
        // that displays them exists.
        recommendHelper.load();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
            // Registering here means list updates begin only after the bind completes;
            // updateManageButton then fixes the button state for whatever the list holds at that
            // point.
            downloadBinder.addListener(DownloadListFragment.this);
            updateManageButton();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Stops any thread left from an earlier resume so that only one monitor polls at a time;
        // requestStop only sets a flag, so the old thread ends after its current sleep.
        if (storageMonitor != null) {
            storageMonitor.requestStop();
        }
        storageMonitor = new StorageMonitorThread(this);
        storageMonitor.start();
        if (null != adapter) {
            // Redraws every row on return, because visible rows may be stale after the fragment
            // was away.
            adapter.notifyDataSetChanged();
        }
        // Clears the completed-download tip flag, since the user is now looking at the list.
        PreferenceUtils.putBoolean(Browser.getApplication(), "download_completed_tip", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.download_list, null);


        recyclerView = rootView.findViewById(android.R.id.list);
        // Disabling the item animator stops frequent progress updates from animating each row
        // change.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()) {
            // Exceptions thrown during child layout are printed and swallowed, so a layout failure
            // leaves the list as it was instead of crashing the activity.
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        diskSpaceText = rootView.findViewById(R.id.download_disk_show);
        if (diskSpaceText != null) {
            diskSpaceText.setVisibility(View.VISIBLE);
        }
        selectAllButton = rootView.findViewById(R.id.download_selectall);
        deleteButton = rootView.findViewById(R.id.download_delete);
        manageButton = rootView.findViewById(R.id.download_manage);
        // Touching select-all or delete briefly disables the manage button, so a press on these
        // buttons cannot also toggle edit mode within the next 250 ms.
        selectAllButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 稍微限制一下 manageButton 被一直按的情况
                disableManageTemporarily();
                return false;
            }
        });

        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 稍微限制一下 manageButton 被一直按的情况
                disableManageTemporarily();
                return false;
            }
        });
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);

        actionHelper = new TaskActionHelper(getActivity(), this);
        adapter = new DownloadListAdapter(getContext(), recommendHelper, downloadInfos);
        adapter.setItemActionListener(this);
        // The adapter's per-task action callbacks go to the helper's listener, which calls back
        // into this fragment through TaskActionHelper.Callback.
        adapter.setActionListener(actionHelper.listener);
        recyclerView.setAdapter(adapter);

        // Passes nightMode, so the bottom bar and list background follow the night theme.
        updateBottomBar(nightMode);
        return rootView;

    }

    /**
     * Relabels the delete button with the selection count; for example, 3 selected rows show the
     * count string formatted with 3. With nothing selected, delete is disabled and select-all
     * shows its plain label again.
     */
    private void updateDeleteButton() {
        int selected = adapter.getSelectedCount();
        if (selected <= 0) {
            selectAllButton.setText(R.string.download_select_all);
            deleteButton.setText(R.string.delete);
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setText(getString(R.string.download_delete_count, selected));
            deleteButton.setEnabled(true);
        }
    }

    /**
     * Ignored when the fragment is detached or the size is empty, so a failed storage read leaves
     * the previous text on screen.
     */
    public void updateDiskSpace(String size) {
        if (getActivity() != null && isAdded()) {
            if (diskSpaceText != null) {
                if (!TextUtils.isEmpty(size)) {
                    diskSpaceText.setText(getString(R.string.download_avaliable_storage, size));
                }
            }
        }
    }
    @Override
    public void onItemClick(final DownloadListAdapter.ItemHolder holder) {
        // In edit mode a tap flips the row's checkbox and syncs the selection; otherwise it runs
        // the task action for the row's current state.
        if (holder == null || adapter == null || getActivity() == null) {
            return;
        }
        if (adapter.isEditMode()) {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            adapter.setSelected(holder.getDownloadInfo(), holder.checkBox.isChecked());
            // The select-all label flips to its cancel form only once every row is selected.
            if (!adapter.isAllSelected()) {
                selectAllButton.setText(R.string.download_select_all);
            } else {
                selectAllButton.setText(R.string.download_cancel_select_all);
            }
            updateDeleteButton();
        } else {
            final DownloadInfo info = holder.getDownloadInfo();
            // 判断当前是否在进行其他任务
            String statusContent = "";
            // The status text is read only when the status view is visible; an invisible one
            // counts as empty.
            if (holder.statusView != null && holder.statusView.getVisibility() == View.VISIBLE) {
                statusContent = holder.statusView.getText().toString();
            }
            // A tap is ignored while the row shows any status other than waiting or paused and
            // subStatus is non-zero; empty status text or a zero subStatus lets it through.
            if (!TextUtils.isEmpty(statusContent) && !TextUtils.equals(statusContent,
                    getResources().getString(R.string.download_waiting)) &&
                    !TextUtils.equals(statusContent, getResources().getString(R.string.download_pause))
                    && info.subStatus != 0) {
                return;
            }
            // Taps within 200 ms of the previous one are dropped, so a double tap cannot start two
            // actions on the same task.
            if(ActivityUtils.isFastClick(200)){
                return;
            }

            // 检查存储权限
            BrowserPermissions.requestDownloadStorage(getActivity(), new BrowserPermissions.PermissionCallback() {
                @Override
                public void onPermissionSuccess() {
                    // 根据任务状态决定当前操作
                    handleTaskAction(info);
                }

                @Override
                public void onPermissionFail() {

                }
            });
        }
    }

    @Override
    public boolean onItemLongClick(final DownloadListAdapter.ItemHolder holder) {
        // Always returns true, so the long press is consumed even when it is ignored, including in
        // edit mode.
        if (holder == null || null == adapter || downloadInfos == null
                || adapter.isEditMode() || getActivity() == null) {
            return true;
        }

        final FragmentActivity activity = getActivity();
        // 检查存储权限
        BrowserPermissions.requestDownloadStorage(activity, new BrowserPermissions.PermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                DownloadInfo info = holder.getDownloadInfo();
                if (info != null) {
                    // The action menu is chosen by the task's status, and the helper is told which
                    // task it acts on before it is attached to the RecyclerView.
                    actionHelper.showTaskAction(info.status, activity, nightMode);
                    actionHelper.performAction(info);
                }
                actionHelper.attachRecycler(recyclerView);
            }
            @Override
            public void onPermissionFail() {

            }
        });
        return true;
    }

    /**
     * Resets the bar to its non-edit layout when the list is empty; otherwise it only enables and
     * recolours the manage button. Exceptions are printed and swallowed, because this also runs
     * from service callbacks at times when views may be missing.
     */
    private void updateManageButton() {

        // Returns early when the fragment is not added, since getString and the views would not be
        // usable then.
        if (!isAdded()) return;
        try {
            if (isListEmpty()) {
                if (adapter != null) {
                    adapter.setEditMode(false);
                }
                manageButton.setText(R.string.management);
                // C041 or C040 is the disabled colour for night or day; C011 or C010 below is the
                // enabled one.
                manageButton.setTextColor(ResourceUtils.getColor(Browser.getApplication(),
                        nightMode ? R.color.C041 : R.color.C040));
                manageButton.setEnabled(false);
                selectAllButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);

                if (diskSpaceText != null) {
                    diskSpaceText.setVisibility(View.VISIBLE);
                }
                updateTitleState(true);

                if (adapter != null && !adapter.isEditMode()) {
                    adapter.setMode(DownloadListAdapter.MODE_EDIT, adapter.isEditMode());
                }

                // Passes false for edit mode because an empty list has just been forced out of it.
                recommendHelper.update(adapter.getDownloadCount(), false);
                if (getActivity() != null) {
                    ((DownLoadPagerActivity) getActivity()).setCanSliding(true);
                }
            } else {
                manageButton.setTextColor(ResourceUtils.getColor(Browser.getApplication(),
                        nightMode ? R.color.C011 : R.color.C010));
                manageButton.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the adapter snapshot before dispatching the diff so the adapter works from its new
     * contents; a null diff still refreshes the recommendation area and the manage button.
     */
    private void applyDiffResult(DiffUtil.DiffResult statusResult) {
        adapter.snapshot();
        if (statusResult != null) {
            statusResult.dispatchUpdatesTo(adapter);
        }
        recommendHelper.update(adapter.getDownloadCount(), adapter.isEditMode());
        updateManageButton();
    }
    /**
     * Picks the action from the adapter's task state: state 0 opens by id with the looked-up MIME
     * type after a network check, state 1 opens the file from the info, state 2 resumes after a
     * network check, and states 3 and 4 delete the task. Any other state does nothing.
     */
    private void handleTaskAction(DownloadInfo info) {
        if (info == null) {
            return;
        }

        long id = info.id;
        switch (DownloadListAdapter.getTaskState(info)) {
            case 0:
                // Opening needs a live activity to start from, so a finishing one skips the
                // action.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (NetworkUtils2.isNetworkAllowed(Browser.getApplication(), true)) {
                        String mime = DownloadFileUtils.getMimeType(info);
                        DownloadFileUtils.openFile(getActivity(), id, mime);
                    }
                }
                break;
            case 1:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DownloadFileUtils.openFile(getActivity(), info);
                }
                break;
            case 2:
                if (NetworkUtils2.isNetworkAllowed(Browser.getApplication(),true)) {
                    downloadManager.resumeTask(id);
                }
                break;
            case 3:
            case 4:
                downloadManager.deleteTask(id);
                break;
            default:
                break;
        }
    }

    /**
     * True when there is no adapter yet as well as when it holds no downloads, so early callers
     * treat the list as empty.
     */
    public boolean isListEmpty() {
        return adapter == null || adapter.getDownloadCount() <= 0;
    }

    /**
     * Sends the restart request to DownloadService as an intent, then stops monitoring the task
     * after one second on mainHandler, so the request reaches the service before the watch ends.
     */
    public void restartDownload(final DownloadInfo info) {
        if (getActivity() == null || info == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("action", 5);
        intent.putExtra("", info.id);
        ActivityUtils.startService(getContext(), intent);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadMonitor.getInstance().unwatch(info.id);
            }
        }, 1000);
    }

    /**
     * Deletes the task through DownloadManager, removes its row at once, and stops monitoring it
     * one second later. A null context makes the call do nothing.
     */
    public void removeDownload(Context context, final long id) {
        if (context == null) {
            return;
        }

        DownloadManager.getInstance().deleteTasks(new long[]{id});
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadMonitor.getInstance().unwatch(id);
            }
        }, 1000);

        if (adapter != null) {
            adapter.removeItem(id);
        }
    }

    @Override
    public void onRedownloadRequested(final DownloadInfo info) {
        // Asks for confirmation only when the list has items. On confirm, a connected network
        // restarts at once; otherwise the saved download_yes choice restarts without asking, and
        // if it is unset a second dialog asks first.
        if (!ActivityUtils.isActivityValid(getActivity()) || info == null) {
            return;
        }

        if (null != adapter && adapter.getDownloadCount() > 0) {
            final CustomDialog redownloadDialog = new CustomDialog(getActivity());
            redownloadDialog.show();
            redownloadDialog.setMessage(R.string.download_redownload);
            redownloadDialog.setPositiveText(R.string.confirm);
            redownloadDialog.setPositiveColor(R.color.A02);
            redownloadDialog.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redownloadDialog.dismiss();
                    // 重新下载
                    if (NetworkUtils2.isNetworkConnected(Browser.getApplication())) {
                        restartDownload(info);
                    } else {
                        // download_yes is stored only from the checkbox in the dialog below, so
                        // once the box is ticked later calls skip that dialog.
                        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("download_yes", false)) {
                            restartDownload(info);
                        } else {
                            final CustomDialog mNetworkChangeDialog = new CustomDialog(getActivity(), R.layout.dialog_custom_with_checkbox);
                            mNetworkChangeDialog.show();
                            // Shows the file size when it is known; for example, totalBytes of
                            // 1048576 is formatted by Formatter as about 1 MB, while 0 or a
                            // negative value uses the prompt without a size.
                            String mobileDataDialogTips = info.totalBytes > 0 ? getString(R.string.download_mobile_data_size_prompt, Formatter.formatFileSize(getActivity(), info.totalBytes)) : getString(R.string.download_mobile_data_prompt);
                            mNetworkChangeDialog.setMessage(mobileDataDialogTips);
                            final CheckBox checkBox = (CheckBox) mNetworkChangeDialog.findViewById(R.id.deleteFileCheckBox);
                            checkBox.setText(R.string.download_no_prompt_anymore);
                            mNetworkChangeDialog.setPositiveText(R.string.download);
                            mNetworkChangeDialog.setPositiveClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mNetworkChangeDialog.dismiss();
                                    // commit writes the preference synchronously before the
                                    // restart is sent.
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("download_yes", checkBox.isChecked()).commit();
                                    // 重新下载
                                    restartDownload(info);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRenameRequested(final DownloadInfo info) {
        // Opens a rename dialog filled with the title, else the local file name, else the name
        // DownloadFileUtils derives from the info.
        if (!ActivityUtils.isActivityValid(getActivity()) || info == null) {
            return;
        }

        final CustomDialog renameDialog = new CustomDialog(getActivity(), R.layout.dialog_changefilename);
        renameDialog.show();
        // 更改名字对话框
        selectNameOnClick = true;
        final MyEditText editText = (MyEditText) renameDialog.findViewById(R.id.dialog_down_filename_edv);
        editText.setNightMode(nightMode);
        if (!TextUtils.isEmpty(info.title)) {
            editText.setText(info.title);
        } else if (!TextUtils.isEmpty(info.localPath)){
            editText.setText(new File(info.localPath).getName());
        }else{
            editText.setText(DownloadFileUtils.getFileName(info));
        }

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap selects from the start up to .apk when the name contains it; for
                // example, "game.apk" gives a selection of 0 to 4, so only "game" is highlighted.
                // Without .apk the whole name is selected.
                if (selectNameOnClick) {
                    editText.setCursorVisible(true);
                    String filename = editText.getText().toString();
                    editText.setText(filename);
                    int i = filename.length();
                    if (filename.contains(".apk")) {
                        i = filename.indexOf(".apk");
                    }
                    Selection.setSelection(editText.getText(), 0, i);
                    selectNameOnClick = false;
                }
            }
        });

        renameDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A task with no local path cannot be renamed, so the dialog stays open and
                // nothing happens.
                if (info.localPath == null) return;
                if (editText != null && editText.getText().toString().trim().length() > 0) {
                    // The trimmed text is the new name; blank or whitespace-only input keeps the
                    // dialog open and shows a toast instead.
                    boolean success = downloadManager.renameTask(editText.getText().toString().trim(),
                            info.localPath, info.id, info.mimeType);
                    // The row is refreshed from the database whether or not the rename succeeded,
                    // so it shows what was actually stored.
                    refreshFileName(info.id);
                    if (success) {
                        DownloadFileUtils.renameFile(info.localPath, editText.getText().toString().trim());
                    }
                    renameDialog.dismiss();
                } else {
                    CustomToast.makeResourceToast(R.string.download_enter_correct_name, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reloads path and title from the database row for this id and updates the first matching list
     * entry; a missing row leaves the list as it is.
     */
    private void refreshFileName(long downloadId) {
        Downloads dc = DownloadDatabase.getInstance().queryById(downloadId);
        if (dc == null) {
            return;
        }
        for (DownloadInfo info : downloadInfos) {
            if (info.id == downloadId) {
                info.localPath = dc._data;
                info.title = dc.title;
                if (adapter != null) {
                    adapter.updateItem(info);
                }
                break;
            }
        }
    }

    @Override
    public void onDeleteRequested(final DownloadInfo info) {
        if (!ActivityUtils.isActivityValid(getActivity()) || info == null) {
            return;
        }

        if (null != adapter && adapter.getDownloadCount() > 0) {
            final CustomDialog dialog = new CustomDialog(getActivity(), R.layout.dialog_custom_with_checkbox);
            dialog.show();
            boolean downloaded = 200 == info.status;
            if (downloaded) {
                dialog.setMessage(R.string.download_dialog_delete_downloaded);
            } else {
                dialog.setMessage(R.string.download_dialog_delete_downloading);
            }
            dialog.setPositiveText(R.string.delete);
            dialog.setPositiveColor(R.color.A02);
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
            checkBox.setText(R.string.download_dialog_delete_source);
            dialog.setPositiveClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A stats event is reported for the task state before the delete runs.
                    switch (DownloadListAdapter.getTaskState(info)) {
                        case 1:
                            StatsReporter.reportEvent(new String[]{});
                            break;
                        case 2:
                            StatsReporter.reportEvent(new String[]{});
                            break;
                        case 3:
                        case 4:
                            StatsReporter.reportEvent(new String[]{});
                            break;
                        default:
                            StatsReporter.reportEvent(new String[]{});
                            break;
                    }

                    dialog.dismiss();
                    // The row is removed before the file is deleted, so the list updates even if
                    // deleting the file fails.
                    removeDownload(getActivity(), info.id);
                    updateDeleteButton();
                    if (checkBox.isChecked() && !TextUtils.isEmpty(info.localPath)) {
                        DownloadHelpers.deleteLocalFile(info.localPath);
                        String deletePath = info.localPath;
                        if (!TextUtils.isEmpty(deletePath) && info.localPath.contains("file:///")) {
                            deletePath = info.localPath.substring(info.localPath.indexOf("file:///") + 8, info.localPath.length());
                        }
                        DownloadHelpers.scanMediaFiles(Browser.getApplication(), new String[]{deletePath}, null);
                    }
                }
            });
        }
    }

    @Override
    public void onOpenDirRequested(DownloadInfo info) {
        if (getActivity() == null || info == null) return;
        if (TextUtils.isEmpty(info.localPath)) return;
        Intent intent = new Intent(getActivity(), DownLoadDirManagerActivity.class);
        intent.putExtra("extraPath", info.localPath);
        startActivity(intent);
    }

    /**
     * Returns true only when it consumed the back press by leaving edit mode, so the activity
     * handles every other case.
     */
    public boolean handleBackPress() {
        if (adapter == null) {
            return false;
        }

        if (adapter.isEditMode()) {
            exitEditMode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-enables the button after 250 ms only when the list has items; with an empty list it stays
     * disabled. A button that is already disabled is left untouched, so the delays never pile up.
     */
    private void disableManageTemporarily() {
        if (manageButton.isEnabled()) {
            manageButton.setEnabled(false);
            if (!isListEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manageButton.setEnabled(true);
                    }
                }, 250);
            }
        }
    }

    /**
     * Tells the pager activity whether its title should be in the sliding state; this assumes the
     * host is DownLoadPagerActivity.
     */
    private void updateTitleState(boolean leftSliding) {
        if (getActivity() != null) {
            ((DownLoadPagerActivity) getActivity()).setTitleState(leftSliding);
        }
    }

    /**
     * Does nothing unless the adapter is in edit mode and the fragment is added. It clears the
     * selection, restores the bottom bar and title, re-enables paging, then applies the adapter's
     * diff so rows drop their checkboxes.
     */
    public void exitEditMode() {
        if (adapter != null && adapter.isEditMode() && isAdded()) {
            adapter.clearSelection();
            if (isListEmpty()) {
                manageButton.setTextColor(ResourceUtils.getColor(Browser.getApplication(),
                        nightMode ? R.color.C041 : R.color.C040));
                manageButton.setEnabled(false);
            } else {
                manageButton.setTextColor(ResourceUtils.getColor(Browser.getApplication(),
                        nightMode ? R.color.C011 : R.color.C010));
                manageButton.setEnabled(true);
            }
            manageButton.setText(R.string.management);
            selectAllButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            // The hidden buttons are also made unclickable, since an invisible view can still take
            // clicks if it is clickable.
            selectAllButton.setClickable(false);
            deleteButton.setClickable(false);

            if (diskSpaceText != null) {
                diskSpaceText.setVisibility(View.VISIBLE);
            }
            updateTitleState(true);
            recommendHelper.update(adapter.getDownloadCount(), false);
            if (getActivity() != null) {
                ((DownLoadPagerActivity) getActivity()).setCanSliding(true);
            }
            // The diff is worked out after clearSelection, so it compares against rows that are no
            // longer selected.
            applyDiffResult(adapter.calculateDiff(adapter.isEditMode()));
        }
    }

    public DownloadListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_selectall:
                if (null == adapter) {
                    return;
                }
                // Toggles between selecting and clearing every row, then recounts for the delete
                // button.
                if (adapter.isAllSelected()) {
                    selectAllButton.setText(R.string.download_select_all);
                    adapter.deselectAll();
                } else {
                    selectAllButton.setText(R.string.download_cancel_select_all);
                    adapter.selectAll();
                }

                updateDeleteButton();
                break;
            case R.id.download_delete:
                // Delete and manage both require a valid activity and storage permission; on
                // refusal nothing happens.
                if (ActivityUtils.isActivityValid(getActivity())) {
                    // 检查存储权限
                    BrowserPermissions.requestDownloadStorage(getActivity(), new BrowserPermissions.PermissionCallback() {
                        @Override
                        public void onPermissionSuccess() {
                            showDeleteDialog();
                        }

                        @Override
                        public void onPermissionFail() {
                        }
                    });
                }
                break;
            case R.id.download_manage:
                if (ActivityUtils.isActivityValid(getActivity())) {
                    // 检查存储权限
                    BrowserPermissions.requestDownloadStorage(getActivity(), new BrowserPermissions.PermissionCallback() {
                        @Override
                        public void onPermissionSuccess() {
                            toggleEditMode();
                        }

                        @Override
                        public void onPermissionFail() {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes every selected task after confirmation, with the checkbox deciding whether files are
     * removed too. If downloadInfos is then empty, edit mode is left so the bar does not keep
     * stale buttons.
     */
    private void showDeleteDialog() {
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }

        final CustomDialog dialog = new CustomDialog(getActivity(), R.layout.dialog_custom_with_checkbox);
        dialog.show();
        dialog.setMessage(R.string.download_dialog_delete_msg);
        dialog.setPositiveText(R.string.delete);
        dialog.setPositiveColor(R.color.A02);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
        checkBox.setText(R.string.download_dialog_delete_source);
        dialog.setPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is dismissed only if it is still showing, so a second quick tap does
                // not dismiss it twice.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (adapter != null) {
                    adapter.deleteSelected(getActivity(), checkBox.isChecked());
                    updateDeleteButton();
                    adapter.notifyDataSetChanged();
                    if (downloadInfos.size() == 0) {
                        exitEditMode();
                    }
                }

            }
        });
    }

    /**
     * Switches edit mode on or off. Entering it locks pager sliding, shows select-all and delete,
     * relabels manage as finish, and hides the disk-space text; leaving goes through exitEditMode.
     */
    private void toggleEditMode() {
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }
        StatsReporter.reportEvent(new String[]{});
        // 暂停管理按钮一段时间
        disableManageTemporarily();
        if (adapter != null) {
            if (adapter.isEditMode()) {
                exitEditMode();
            } else {
                if (getActivity() != null) {
                    ((DownLoadPagerActivity) getActivity()).setCanSliding(false);
                }
                selectAllButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                manageButton.setText(R.string.finish);
                selectAllButton.setClickable(true);
                deleteButton.setClickable(true);
                if (diskSpaceText != null) {
                    diskSpaceText.setVisibility(View.GONE);
                }
                updateTitleState(false);
                // Runs before enterEditMode so the delete button starts disabled with nothing
                // selected.
                updateDeleteButton();
                adapter.enterEditMode();
            }
        }

    }

    @Override
    public void onDownloadInfo(final DownloadInfo info) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.addItem(info);
                        // A new task may move the list from empty to non-empty, so the manage
                        // button is re-evaluated.
                        updateManageButton();
                    }
                }
            });
        }
    }

    @Override
    public void onProgressUpdate(final Long id, final long total, final long downloaded) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // The adapter takes downloaded before total, the reverse of this
                        // callback's order.
                        adapter.updateProgress(id, downloaded, total);
                    }
                }
            });
        }
    }

    @Override
    public void onStatusChanged(final Long id, final int status) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.updateStatus(id, status);
                    }
                }
            });
        }
    }

    @Override
    public void onFileSize(final long fileSize) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.updateFileSize(fileSize);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (storageMonitor != null && storageMonitor.isAlive()) {
            storageMonitor.requestStop();
        }
        if(null != downloadBinder){
            downloadBinder.unregisterAll();
        }
        if(null != getActivity()) {
            getActivity().unbindService(serviceConnection);
        }
    }

    /**
     * Polls storage every five seconds until stopped, until its fragment is removed or collected,
     * or until the weak reference is cleared; the weak reference keeps the thread from holding the
     * fragment in memory.
     */
    static class StorageMonitorThread extends Thread {

        private WeakReference<DownloadListFragment> fragmentRef;
        /**
         * volatile so the stop flag set on the main thread is seen by the loop on this thread.
         */
        private volatile boolean stopRequested = false;

        public StorageMonitorThread(DownloadListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            super.run();
            // The exit conditions are checked only between sleeps, so stopping can take up to five
            // seconds; an interrupt only cuts the current sleep short.
            while (fragmentRef != null && fragmentRef.get() != null &&
                    !fragmentRef.get().isRemoving() && !stopRequested) {
                Log.d("gg","");
                if (fragmentRef != null && null != fragmentRef.get()) {
                    checkStorage();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("gg","");
        }

        /**
         * Does nothing unless external storage is mounted. The free size is read and shown on the
         * main thread, and only while the fragment is neither hidden nor being removed.
         */
        public void checkStorage() {
            String state;
            try {
                state = Environment.getExternalStorageState();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (null != fragmentRef && fragmentRef.get() != null) {
                    final DownloadListFragment fragment = fragmentRef.get();
                    fragment.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!fragment.isHidden() && !fragment.isRemoving()) {
                                String availableSpace = StorageUtils.getAvailableSize(Browser.getApplication());
                                fragment.updateDiskSpace(availableSpace);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Colours the list background and sets the selected state of the bottom bar for the given
     * flag; onCreateView passes nightMode here, and the adapter is told the same flag.
     */
    private void updateBottomBar(boolean bottom) {
        rootView.findViewById(R.id.download_listview_bg).setBackgroundColor(
                ResourceUtils.getColor(Browser.getApplication(), bottom ? R.color.B031 : R.color.B030));
        rootView.findViewById(R.id.download_bottom_shadow).setSelected(bottom);

        rootView.findViewById(R.id.download_bottom).setSelected(bottom);
        adapter.setShowBottom(bottom);
    }
}
