/*
 * Keeps the shelf's books in data and the books marked in edit mode in selected, and renders both
 * with one holder type and one cell layout. Outside edit mode, the list has one extra cell after
 * the books, shown as the add entry, and a tap on it reports onFooterClick. Entering edit mode
 * removes that cell and shows a check box on every book. Taps go through onCellClick, which either
 * opens a book, toggles its mark and reports the new count, or handles the footer. Leaving edit
 * mode clears the marks and keeps only books whose deleteFlag is 0.
 */
package com.veltetor.module.novel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.module.novel.NovelImageLoader;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf grid: one cell per book (cover and title) and a last cell that leads to the
 * reader's book store. In edit mode a tap selects a book instead of opening it, and the store
 * cell is hidden.
 */
public class NovelsBookshelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_BOOK = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Replaced, not copied, by setData and setEditMode; getData hands out this same list.
     */
    private List<NovelsBookshelfEntity> data = new ArrayList<>();
    /**
     * Membership uses contains, remove and retainAll, so it depends on how NovelsBookshelfEntity
     * compares for equality.
     */
    private final List<NovelsBookshelfEntity> selected = new ArrayList<>();
    private boolean nightMode;
    private boolean editMode;
    private OnItemClickListener itemClickListener;
    private OnSelectionChangedListener selectionChangedListener;

    public interface OnItemClickListener {
        void onItemClick(int position, NovelsBookshelfEntity item);

        void onFooterClick();
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public List<NovelsBookshelfEntity> getData() {
        return data;
    }

    public void setData(List<NovelsBookshelfEntity> books) {
        data = books == null ? new ArrayList<NovelsBookshelfEntity>() : books;
        // Drops marks for books no longer on the shelf, so the count never exceeds the new data;
        // the selection listener is not told about this change.
        selected.retainAll(data);
        notifyDataSetChanged();
    }

    /** Leaving edit mode also drops the books just marked removed. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Only on leaving edit mode: the list keeps the books with deleteFlag 0, so books flagged
        // during editing disappear now. For example, flags 0, 1, 0 leave two books.
        if (!editMode) {
            selected.clear();
            List<NovelsBookshelfEntity> kept = new ArrayList<>();
            for (NovelsBookshelfEntity book : data) {
                if (book.deleteFlag == 0) {
                    kept.add(book);
                }
            }
            data = kept;
        }
        notifyDataSetChanged();
    }

    public List<NovelsBookshelfEntity> getSelectedItems() {
        // A copy, so the caller can change it without touching the marks.
        return new ArrayList<>(selected);
    }

    public boolean isAllSelected() {
        // An empty shelf never counts as all selected, even though both sizes are 0.
        return !data.isEmpty() && selected.size() == data.size();
    }

    public void selectAll() {
        selected.clear();
        selected.addAll(data);
        notifyDataSetChanged();
        notifySelection();
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Unlike deselectAll, this does not refresh the cells; only the listener learns that the count
     * is now 0.
     */
    public void clearSelection() {
        selected.clear();
        notifySelection();
    }

    private void notifySelection() {
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        // Outside edit mode one footer follows the books: 3 books give 4 cells, and 3 cells while
        // editing. An empty shelf still shows the footer.
        return data.size() + (editMode ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last book is the footer.
        return position < data.size() ? TYPE_BOOK : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the book cell layout; the footer is told apart at bind time.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.novel_bookshelf_item, parent, false);
        return new BookHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookHolder holder = (BookHolder) viewHolder;
        holder.titleView.setTextColor(ResourceUtils.getColor(Browser.getApplication(), nightMode ? R.color.C011 : R.color.C010));
        if (getItemViewType(position) == TYPE_FOOTER) {
            // A null book is what marks the footer for onCellClick.
            holder.book = null;
            holder.titleView.setText(R.string.novel_book_shelf_add);
            holder.coverView.setImageResource(nightMode ? R.drawable.novel_bookshelf_add_night : R.drawable.novel_bookshelf_add);
            holder.checkBox.setVisibility(View.GONE);
            return;
        }
        NovelsBookshelfEntity book = data.get(position);
        holder.book = book;
        holder.titleView.setText(book.title);
        NovelImageLoader.loadImage(book.cover, holder.coverView, nightMode ? R.color.B031 : R.color.B030);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected.contains(book));
    }

    private class BookHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final CheckBox checkBox;
        NovelsBookshelfEntity book;

        BookHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.novel_book_cover);
            titleView = (TextView) itemView.findViewById(R.id.novel_book_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.novel_book_check);
            // The box only mirrors the mark; taps reach the whole cell, so onCellClick decides
            // what happens.
            checkBox.setClickable(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClick(BookHolder.this);
                }
            });
        }
    }

    private void onCellClick(BookHolder holder) {
        // The position is read at tap time; NO_POSITION occurs while an update is pending or after
        // the holder is removed, and the tap is then dropped.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The footer has no book and reports its own callback whatever the mode, though it is only
        // present outside edit mode.
        if (holder.book == null) {
            if (itemClickListener != null) {
                itemClickListener.onFooterClick();
            }
            return;
        }
        if (editMode) {
            // Toggles the mark, refreshes only this cell's check box, then reports the new count.
            if (selected.contains(holder.book)) {
                selected.remove(holder.book);
            } else {
                selected.add(holder.book);
            }
            notifyItemChanged(position);
            notifySelection();
        } else if (itemClickListener != null) {
            itemClickListener.onItemClick(position, holder.book);
        }
    }
}
