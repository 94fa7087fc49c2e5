/*
 * Edit page for the navigation grid: a 4-column GridView backed by DragNavSiteGridAdapter. A long
 * press on an unlocked cell starts a drag. The grid's touch listener then moves the site step by
 * step under the finger and, on release, passes the start and final positions to the adapter.
 * Tapping any cell or the done button runs finishEditing, which saves only when the adapter
 * reports a change and then notifies the listener. setNavSites must be called first, because
 * without an adapter every long press is refused.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.navsiteutils.DragNavSiteGridAdapter;

import java.util.List;

/**
 * 网址导航编辑页：长按拖动排序，点删除按钮移除；点站点或“完成”时保存改动并通知监听者
 */
public class NavSiteEditView extends LinearLayout {
    private static final int COLUMNS = 4;
    private GridView gridView;
    private DragNavSiteGridAdapter adapter;
    private OnNavSiteClickListener clickListener;
    private boolean dragging;
    /**
     * Position where the drag began; it stays fixed so that reorderSites receives the whole move
     * on release.
     */
    private int dragFrom;
    /**
     * Position the dragged site occupies now; updated after each step.
     */
    private int dragCurrent;

    public interface OnNavSiteClickListener {
        void onNavSiteClick();
    }

    public NavSiteEditView(Context context) {
        this(context, null);
    }

    public NavSiteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.home_nav_sites_edit_view, this);
        gridView = (GridView) findViewById(R.id.nav_site_edit_grid);
        TextView doneView = (TextView) findViewById(R.id.nav_site_edit_done);
        doneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishEditing();
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Locked cells can't be picked up, and returning false leaves the long press
                // unconsumed.
                if (adapter == null || adapter.isLockedAt(position)) {
                    return false;
                }
                dragging = true;
                dragFrom = position;
                dragCurrent = position;
                // Consuming the long press marks the drag; the touch listener handles the rest of
                // the gesture.
                return true;
            }
        });
        gridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside a drag, the grid keeps its usual scrolling and clicks.
                if (!dragging) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        int position = gridView.pointToPosition((int) event.getX(), (int) event.getY());
                        // The site moves only onto a valid, different, unlocked cell. For example,
                        // dragging from 2 over 3 and then 4 calls moveSite(2,3) and moveSite(3,4),
                        // and release calls reorderSites(2,4).
                        if (position != AdapterView.INVALID_POSITION && position != dragCurrent
                                && !adapter.isLockedAt(position)) {
                            adapter.moveSite(dragCurrent, position);
                            dragCurrent = position;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        adapter.reorderSites(dragFrom, dragCurrent);
                        break;
                    default:
                        break;
                }
                // Every event during a drag is consumed, so the grid neither scrolls nor clicks
                // meanwhile.
                return true;
            }
        });
    }

    public void setNavSites(List<NavSite> sites, boolean nightMode) {
        // A new adapter replaces the old one, together with its changed state.
        adapter = new DragNavSiteGridAdapter(sites, COLUMNS, nightMode);
        gridView.setAdapter(adapter);
        setBackgroundResource(nightMode ? R.color.B011 : R.color.B010);
    }

    public void setNavSiteClickListener(OnNavSiteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void finishEditing() {
        // Only an edited list is written; an unchanged one is left as stored.
        if (adapter != null && adapter.isChanged()) {
            adapter.saveSites();
        }
        if (clickListener != null) {
            clickListener.onNavSiteClick();
        }
    }
}
