/*
 * Backs the download list's RecyclerView with the DownloadInfo list passed in, which is filled
 * from the database at construction, plus one trailing row for the recommended apps. Download
 * updates arrive through addItem, removeItem, updateProgress, updateStatus and updateFileSize,
 * which find rows by id and notify single positions. Selection is a set of ids, so it holds across
 * inserts and removals. Edit mode shows check boxes and hides action buttons. snapshot records the
 * ids and mode last shown, and calculateDiff compares against it when edit mode ends.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.recommendapp.RecommendAppHelper;
import com.veltetor.download.ui.recommendapp.view.RecommendAppView;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadInfo;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadPaths;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.downloadprovider.downloads.PackageInstallHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The rows of the download list, newest first, with the recommended apps as the last row. In edit
 * mode each row shows a check box and a tap selects it.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only mode setMode reacts to; other values are ignored.
     */
    public static final int MODE_EDIT = 1;
    /**
     * View type of a download row, used for every position before the end of downloads.
     */
    private static final int TYPE_ITEM = 0;
    /**
     * View type of the single trailing recommendation row.
     */
    private static final int TYPE_RECOMMEND = 1;

    private final Context context;
    private final RecommendAppHelper recommendHelper;
    private final List<DownloadInfo> downloads;
    /**
     * Ids of checked rows. Using ids rather than positions keeps the selection right when rows are
     * inserted or removed above it.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    private ItemActionListener itemActionListener;
    private View.OnClickListener actionListener;
    private boolean editMode;
    /**
     * Picks between the two row color sets in onBindViewHolder.
     */
    private boolean night;
    /** The row ids and edit mode as the list last showed them, for calculateDiff. */
    private List<Long> shownIds = new ArrayList<>();
    /**
     * Edit mode at the last snapshot. calculateDiff counts it the same as wasEditMode.
     */
    private boolean shownEditMode;

    /**
     * A long press counts as handled only when onItemLongClick returns true.
     */
    public interface ItemActionListener {
        void onItemClick(ItemHolder holder);

        boolean onItemLongClick(ItemHolder holder);
    }

    /**
     * The list is shared with the caller. It is cleared and refilled from each record
     * getAllDownloads returns, so the caller's reference holds the same rows the adapter shows,
     * and the snapshot makes them the first shown state.
     */
    public DownloadListAdapter(Context context, RecommendAppHelper recommendHelper, List<DownloadInfo> downloads) {
        this.context = context;
        this.recommendHelper = recommendHelper;
        this.downloads = downloads;
        downloads.clear();
        for (Downloads record : DownloadDatabase.getInstance().getAllDownloads()) {
            downloads.add(new DownloadInfo(record));
        }
        snapshot();
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    /** Listens to each row's action button; the button's tag is the row's DownloadInfo. */
    public void setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
    }

    /** Night styling of the rows. */
    public void setShowBottom(boolean night) {
        // Rebinds every row so the new colors apply at once.
        this.night = night;
        notifyDataSetChanged();
    }

    /**
     * What a tap on a row does: 0 open the finished file, 1 open the app the finished APK
     * installed, 2 go on (paused or failed), 3 remove (the file could not be written), 4 remove
     * (the finished file is gone); -1 nothing while it is queued or running.
     */
    public static int getTaskState(DownloadInfo info) {
        // A null info gives -1.
        if (info == null) {
            return -1;
        }
        if (info.status == DownloadManager.STATUS_SUCCESS) {
            // A finished download with an empty path or a file that no longer exists gives 4. This
            // is checked before the APK test.
            if (TextUtils.isEmpty(info.localPath) || !new File(info.localPath).exists()) {
                return 4;
            }
            // The result is 1 only when the file is an archive whose package is installed now. Any
            // other finished file, including an APK not yet installed, gives 0.
            String packageName = PackageInstallHandler.getArchivePackage(info.localPath);
            return packageName != null && AppInfo.isAppInstalled(Browser.getApplication(), packageName) ? 1 : 0;
        }
        // These three codes give 3, and they are tested before the general error check below,
        // which would give 2.
        if (info.status == 492 || info.status == 498 || info.status == 488) {
            return 3;
        }
        // Paused, waiting for network, queued for Wi-Fi, and any code DownloadPaths calls an error
        // give 2. Running, pending and every other status give -1.
        if (info.status == DownloadManager.STATUS_PAUSED || info.status == DownloadManager.STATUS_WAITING_FOR_NETWORK
                || info.status == DownloadManager.STATUS_QUEUED_FOR_WIFI || DownloadPaths.isErrorCode(info.status)) {
            return 2;
        }
        return -1;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // A call with the current mode does nothing: no rebind and no snapshot.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (!editMode) {
                // Leaving edit mode drops the selection, so rows do not come back checked next
                // time.
                selectedIds.clear();
            }
            notifyDataSetChanged();
            // The rebind for the new mode has been requested, so the snapshot records that mode as
            // shown.
            snapshot();
        }
    }

    public void setMode(int mode, boolean on) {
        if (mode == MODE_EDIT) {
            setEditMode(on);
        }
    }

    public void enterEditMode() {
        setEditMode(true);
    }

    public int getDownloadCount() {
        return downloads.size();
    }

    @Override
    public int getItemCount() {
        // One more than the downloads, for the recommendation row, which is present even when the
        // list is empty.
        return downloads.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 downloads, positions 0 to 2 are download rows and position 3 is the
        // recommendation row.
        return position < downloads.size() ? TYPE_ITEM : TYPE_RECOMMEND;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_RECOMMEND) {
            View view = inflater.inflate(R.layout.download_recommend_view, parent, false);
            // A plain holder, because recommendHelper binds this row's view.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ItemHolder(inflater.inflate(R.layout.download_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof ItemHolder)) {
            if (recommendHelper != null) {
                // The row's root view must be a RecommendAppView for this cast. bind also keeps
                // the view in the helper for later refreshes.
                recommendHelper.bind((RecommendAppView) viewHolder.itemView);
            }
            return;
        }
        ItemHolder holder = (ItemHolder) viewHolder;
        DownloadInfo info = downloads.get(position);
        holder.info = info;
        holder.itemView.setBackgroundColor(ResourceUtils.getColor(context, night ? R.color.B011 : R.color.B010));
        holder.titleView.setTextColor(ResourceUtils.getColor(context, night ? R.color.C011 : R.color.C010));
        // A download without a title shows its file name, taken from the path or guessed from the
        // URL.
        holder.titleView.setText(!TextUtils.isEmpty(info.title) ? info.title : DownloadFileUtils.getFileName(info));
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The check state is set from selectedIds on each bind, because holders are reused across
        // rows.
        holder.checkBox.setChecked(selectedIds.contains(info.id));
        // TaskActionHelper.listener finds the download behind the button through this tag.
        holder.actionView.setTag(info);
        // The action button is hidden in edit mode, so a tap on a row can only select it.
        holder.actionView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        bindState(holder, info);
    }

    private void bindState(ItemHolder holder, DownloadInfo info) {
        // The total stays blank while the size is unknown (zero or less).
        String total = info.totalBytes > 0 ? Formatter.formatFileSize(context, info.totalBytes) : "";
        int percent = DownloadProgressUtils.getProgress(info);
        holder.progressBar.setProgress(percent);
        // Finished downloads hide the progress bar. Every other status shows it.
        holder.progressBar.setVisibility(info.status == DownloadManager.STATUS_SUCCESS ? View.GONE : View.VISIBLE);
        holder.statusView.setVisibility(View.VISIBLE);
        int action;
        if (info.status == DownloadManager.STATUS_SUCCESS) {
            holder.sizeView.setText(total);
            holder.statusView.setText("");
            holder.statusView.setVisibility(View.GONE);
            // A finished download reads "open" when its app is installed and "install" otherwise.
            // The next test switches files that are not APKs back to "open".
            action = getTaskState(info) == 1 ? R.string.download_action_open : R.string.download_action_install;
            // A file counts as an APK by the package-archive MIME type or an ".apk" path. A ".pdf"
            // with some other type reads "open".
            if (!"application/vnd.android.package-archive".equals(info.mimeType)
                    && (info.localPath == null || !info.localPath.endsWith(".apk"))) {
                action = R.string.download_action_open;
            }
        } else {
            // Negative current bytes show as 0. The total is appended after " / " only when it is
            // known.
            holder.sizeView.setText(Formatter.formatFileSize(context, Math.max(info.currentBytes, 0))
                    + (total.length() > 0 ? " / " + total : ""));
            // Running and pending rows both offer pause. Running shows the percent, pending shows
            // the waiting text.
            if (info.status == DownloadManager.STATUS_RUNNING) {
                holder.statusView.setText(percent + "%");
                action = R.string.download_action_pause;
            } else if (info.status == DownloadManager.STATUS_PENDING) {
                holder.statusView.setText(R.string.download_waiting);
                action = R.string.download_action_pause;
            } else if (info.status == DownloadManager.STATUS_PAUSED) {
                holder.statusView.setText(R.string.download_pause);
                action = R.string.download_action_go_on;
            } else if (info.status == DownloadManager.STATUS_WAITING_FOR_NETWORK
                    || info.status == DownloadManager.STATUS_QUEUED_FOR_WIFI) {
                holder.statusView.setText(R.string.download_waiting_network);
                action = R.string.download_action_go_on;
            } else {
                holder.statusView.setText(R.string.download_failed);
                action = R.string.download_action_retry;
            }
        }
        holder.actionView.setText(action);
    }

    public boolean isAllSelected() {
        // An empty list is never all selected. Otherwise this compares the number of selected ids
        // with the row count.
        return !downloads.isEmpty() && selectedIds.size() == downloads.size();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * No rebind is requested, so a shown check box changes only on its next bind or through the
     * caller. Adding twice, or removing an id that is not there, leaves the set unchanged.
     */
    public void setSelected(DownloadInfo info, boolean selected) {
        if (info == null) {
            return;
        }
        if (selected) {
            selectedIds.add(info.id);
        } else {
            selectedIds.remove(info.id);
        }
    }

    /**
     * Ids already selected stay as they are, since the set ignores duplicates.
     */
    public void selectAll() {
        for (DownloadInfo info : downloads) {
            selectedIds.add(info.id);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Unlike deselectAll, this requests no rebind.
        selectedIds.clear();
    }

    /** Removes the selected downloads, and their files when deleteFiles is set. */
    public void deleteSelected(Activity activity, boolean deleteFiles) {
        // The iterator lets rows be removed during the walk without index shifts or a
        // ConcurrentModificationException.
        Iterator<DownloadInfo> it = downloads.iterator();
        List<String> deletedPaths = new ArrayList<>();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            if (!selectedIds.contains(info.id)) {
                continue;
            }
            // Each selected row's task is deleted from the manager, whether or not its file is
            // kept.
            DownloadManager.getInstance().deleteTask(info.id);
            if (deleteFiles && !TextUtils.isEmpty(info.localPath)) {
                DownloadHelpers.deleteLocalFile(info.localPath);
                deletedPaths.add(info.localPath);
            }
            it.remove();
        }
        if (!deletedPaths.isEmpty() && activity != null) {
            // Removed file paths go to DownloadHelpers.scanMediaFiles in one batch. This needs an
            // activity for its application context and is skipped when no file was removed.
            DownloadHelpers.scanMediaFiles(activity.getApplicationContext(), deletedPaths.toArray(new String[0]), null);
        }
        selectedIds.clear();
        // The whole list rebinds and a new snapshot is taken, because removed positions are not
        // reported one by one.
        notifyDataSetChanged();
        snapshot();
    }

    /** Adds a new download at the top, or refreshes it when it is listed already. */
    public void addItem(DownloadInfo info) {
        if (info == null) {
            return;
        }
        int index = indexOf(info.id);
        if (index >= 0) {
            // An id already listed is replaced in place by the new object, keeping its position.
            downloads.set(index, info);
            notifyItemChanged(index);
        } else {
            // A new download goes to position 0 and is announced as a single insert.
            downloads.add(0, info);
            notifyItemInserted(0);
        }
        snapshot();
    }

    public void removeItem(long id) {
        int index = indexOf(id);
        if (index >= 0) {
            // The id also leaves the selection, so the selected count matches the remaining rows.
            downloads.remove(index);
            selectedIds.remove(id);
            notifyItemRemoved(index);
            snapshot();
        }
    }

    public void updateItem(DownloadInfo info) {
        // Only notifies. The listed object is expected to hold the new values already.
        int index = info == null ? -1 : indexOf(info.id);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void updateProgress(Long id, long downloaded, long total) {
        int index = id == null ? -1 : indexOf(id);
        if (index < 0) {
            return;
        }
        DownloadInfo info = downloads.get(index);
        // The values are written into the listed object itself before its row rebinds.
        info.currentBytes = downloaded;
        info.totalBytes = total;
        notifyItemChanged(index);
    }

    /** A new state of one download; 490 means it was removed. */
    public void updateStatus(Long id, int status) {
        if (id == null) {
            return;
        }
        // A canceled download is removed from the list instead of being updated.
        if (status == DownloadManager.STATUS_CANCELED) {
            removeItem(id);
            return;
        }
        int index = indexOf(id);
        // An id that is not listed is read from the database and added at the top, e.g. a download
        // started elsewhere. With no record, the update is dropped.
        if (index < 0) {
            Downloads record = DownloadDatabase.getInstance().queryById(id);
            if (record != null) {
                addItem(new DownloadInfo(record));
            }
            return;
        }
        // The row is first refreshed from its record when one exists, and then the given status is
        // applied, so the status passed in wins over the stored one.
        Downloads record = DownloadDatabase.getInstance().queryById(id);
        if (record != null) {
            downloads.get(index).update(record);
        }
        downloads.get(index).setStatus(status);
        notifyItemChanged(index);
    }

    /** The size the server told for the running download. */
    public void updateFileSize(long size) {
        for (int i = 0; i < downloads.size(); i++) {
            DownloadInfo info = downloads.get(i);
            // Only running rows with no known total take the size. The size carries no id, so
            // every such row gets it.
            if (info.status == DownloadManager.STATUS_RUNNING && info.totalBytes <= 0) {
                info.totalBytes = size;
                notifyItemChanged(i);
            }
        }
    }

    /** Takes the rows as they are now as the state the list shows. */
    public void snapshot() {
        // A new list is built instead of clearing the old one, so a list already taken as oldIds
        // is never changed in place.
        shownIds = new ArrayList<>();
        for (DownloadInfo info : downloads) {
            shownIds.add(info.id);
        }
        shownEditMode = editMode;
    }

    /**
     * Ends edit mode and gives the changes from the rows as last shown: every row changes when
     * the list was in edit mode, since its check box goes away.
     */
    public DiffUtil.DiffResult calculateDiff(final boolean wasEditMode) {
        // Edit mode and selection are reset directly, without setEditMode, so no notify is issued
        // here. The returned result tells the list about the change, and shownIds keep the old
        // state until snapshot is called.
        editMode = false;
        selectedIds.clear();
        final List<Long> oldIds = shownIds;
        final boolean modeChanged = wasEditMode || shownEditMode;
        final List<Long> newIds = new ArrayList<>();
        for (DownloadInfo info : downloads) {
            newIds.add(info.id);
        }
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // Both sizes add one for the recommendation row.
                return oldIds.size() + 1;
            }

            @Override
            public int getNewListSize() {
                return newIds.size() + 1;
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // Positions past the ids map to Long.MIN_VALUE, so the two recommendation rows
                // match. With old size 3 and new size 2, old position 3 and new position 2 both
                // give MIN_VALUE.
                return idAt(oldIds, oldPosition) == idAt(newIds, newPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // The recommendation row always counts as unchanged. A matched download row counts
                // as changed only when edit mode was on before, so each one rebinds without its
                // check box.
                return oldPosition == oldIds.size() || !modeChanged;
            }
        });
    }

    private static long idAt(List<Long> ids, int position) {
        return position < ids.size() ? ids.get(position) : Long.MIN_VALUE;
    }

    /**
     * Linear search by id, giving -1 when the id is absent.
     */
    private int indexOf(long id) {
        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView statusView;
        final TextView titleView;
        final TextView sizeView;
        final TextView actionView;
        final ProgressBar progressBar;
        DownloadInfo info;

        ItemHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.download_item_check);
            statusView = (TextView) itemView.findViewById(R.id.download_item_status);
            titleView = (TextView) itemView.findViewById(R.id.download_item_title);
            sizeView = (TextView) itemView.findViewById(R.id.download_item_size);
            actionView = (TextView) itemView.findViewById(R.id.download_item_action);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_item_progress);
            // The check box does not take taps itself, so the row's click listener decides what
            // selection does.
            checkBox.setClickable(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onItemClick(ItemHolder.this);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener set, the long press is not consumed.
                    return itemActionListener != null && itemActionListener.onItemLongClick(ItemHolder.this);
                }
            });
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode the button does nothing even when it is visible.
                    if (actionListener != null && !editMode) {
                        actionListener.onClick(v);
                    }
                }
            });
        }

        public DownloadInfo getDownloadInfo() {
            return info;
        }
    }
}
