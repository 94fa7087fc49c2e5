/*
 * Builds one card view per adapter item into a vertical container, keeping the holders in adapter
 * order, and rebuilds them all after every removal. The adapter receives this panel as its host,
 * and each Host method changes the adapter's data first, then tells the listener and the adapter
 * that the step is done. One flag, blockTouchEvent, decides whether the panel takes touches before
 * its children see them.
 */
package com.veltetor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.view.tab.StackOverViewAdapter;
import com.veltetor.view.tab.StackOverViewHolder;
import com.veltetor.widget.CustomDialog;
import com.wirelesspienetwork.overview.O000000o.O000000o;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab switcher: the open tabs as a column of cards (from StackOverViewAdapter) above a bar
 * with "back", "new tab" and "close all". Tapping a card leaves into that tab, its close button
 * closes it, "close all" asks first. While an animation runs, touches can be blocked.
 */
public class TabSwitcherPanelLayout extends FrameLayout implements O000000o.Host {

    /**
     * Each method is called from one place here: the back button, the new-tab button, the
     * confirmed close-all dialog, removeCard, removeAllCards, or a null adapter.
     */
    public interface OnTabSwitchListener {
        void onNewTabCreate();

        void onAllCardsDismissed();

        void onCloseAllTab();

        void onBackEvent();

        void onCardDismissed(int position);

        void onErrorExit();
    }

    private final StackOverViewAdapter adapter;
    private final OnTabSwitchListener listener;
    private final LinearLayout cardContainer;
    private final View bottomBar;
    /**
     * holders.get(i) is always the card for adapter position i, because bindCards rebuilds the
     * list from scratch.
     */
    private final List<StackOverViewHolder> holders = new ArrayList<>();
    private CustomDialog closeAllDialog;
    private boolean blockTouchEvent;

    public TabSwitcherPanelLayout(Context context, StackOverViewAdapter adapter, OnTabSwitchListener listener) {
        super(context);
        this.adapter = adapter;
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.tab_switcher_panel, this, true);
        cardContainer = (LinearLayout) findViewById(R.id.tab_switcher_cards);
        bottomBar = findViewById(R.id.tab_switcher_bottom_bar);
        findViewById(R.id.tab_switcher_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TabSwitcherPanelLayout.this.listener != null) {
                    TabSwitcherPanelLayout.this.listener.onBackEvent();
                }
            }
        });
        findViewById(R.id.tab_switcher_new).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touches are blocked before the owner creates the tab, so no other control can be
                // tapped in the meantime.
                setBlockTouchEvent(true);
                if (TabSwitcherPanelLayout.this.listener != null) {
                    TabSwitcherPanelLayout.this.listener.onNewTabCreate();
                }
            }
        });
        findViewById(R.id.tab_switcher_close_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseAllTabsDialog();
            }
        });
        // With no adapter, the panel binds nothing and asks the owner to exit; post delays that
        // call until after the constructor has returned.
        if (adapter == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (TabSwitcherPanelLayout.this.listener != null) {
                        TabSwitcherPanelLayout.this.listener.onErrorExit();
                    }
                }
            });
            return;
        }
        adapter.setHost(this);
        bindCards();
        // Touches stay blocked from here on; in this class only removeCard's out-of-range path
        // clears the flag, so clearing it is left to callers of setBlockTouchEvent.
        setBlockTouchEvent(true);
        // The scroll and the end of the enter animation run from the message queue, after
        // construction.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToCurrent();
                TabSwitcherPanelLayout.this.adapter.onEnterAnimationEnd();
            }
        });
    }

    private void bindCards() {
        // Everything is dropped and rebuilt, so positions and holders stay in step after a
        // removal.
        cardContainer.removeAllViews();
        holders.clear();
        int count = adapter.getNumberOfItems();
        for (int i = 0; i < count; i++) {
            StackOverViewHolder holder = adapter.onCreateViewHolder(getContext(), cardContainer);
            holder.setPosition(i);
            holder.model = adapter.getItem(i);
            cardContainer.addView(holder.itemView);
            holders.add(holder);
            adapter.onBindViewHolder(holder);
            // The current tab's card gets cover alpha 0 and every other card 0.1; with three cards
            // and current position 1, that is 0.1, 0, 0.1.
            adapter.updateCoverAlpha(holder, i == adapter.getCurrentPosition() ? 0f : 0.1f);
        }
    }

    private void scrollToCurrent() {
        int current = adapter.getCurrentPosition();
        if (current >= 0 && current < holders.size()) {
            View card = holders.get(current).itemView;
            View scroller = findViewById(R.id.tab_switcher_scroll);
            if (scroller != null) {
                scroller.scrollTo(0, card.getTop());
            }
        }
    }

    // ---------------- O000000o.Host ----------------

    @Override
    public void removeCard(int position) {
        // An invalid position only lifts the touch block and leaves the cards and the adapter
        // unchanged.
        if (position < 0 || position >= holders.size()) {
            setBlockTouchEvent(false);
            return;
        }
        // The card's data goes first, so that the tab count event of the closing tab finds the
        // cards and the tabs in step.
        adapter.removeItem(position);
        if (listener != null) {
            listener.onCardDismissed(position);
        }
        // Rebinding renumbers the cards: closing position 1 of 3 leaves two cards, with the old
        // third now at 1.
        bindCards();
        adapter.onCardRemovedAnimationEnd(false);
    }

    @Override
    public void removeAllCards() {
        // Index 0 is removed until the adapter reports no items, so every item goes whatever the
        // count.
        while (adapter.getNumberOfItems() > 0) {
            adapter.removeItem(0);
        }
        bindCards();
        // Unlike in removeCard, the listener is told after the empty rebind.
        if (listener != null) {
            listener.onAllCardsDismissed();
        }
        adapter.onCardRemovedAnimationEnd(true);
    }

    @Override
    public void exitTo(int position) {
        // An out-of-range position passes null as the holder, yet onExitAnimationEnd still gets
        // the raw position.
        if (position >= 0 && position < holders.size()) {
            adapter.updateViewsWhileExit(holders.get(position));
        } else {
            adapter.updateViewsWhileExit(null);
        }
        adapter.onExitAnimationEnd(position);
    }

    // ---------------- panel ----------------

    public void setBlockTouchEvent(boolean block) {
        blockTouchEvent = block;
    }

    public boolean isBlockTouchEvent() {
        return blockTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While blocked, touches are intercepted here and end in onTouchEvent, never reaching a
        // child.
        return blockTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the panel, so none passes to the views beneath it.
        return true;
    }

    public void fadeOutBottomBar() {
        if (bottomBar != null) {
            bottomBar.animate().alpha(0f).setDuration(200).start();
        }
    }

    public void onSetNightMode(boolean night) {
        // Night picks B011 and day B010; the bar's selected state carries the mode to the bar.
        setBackgroundColor(ResourceUtils.getColor(getContext(), night ? R.color.B011 : R.color.B010));
        if (bottomBar != null) {
            bottomBar.setSelected(night);
        }
        adapter.setNightMode(night);
        // Title colours are redone for each bound holder once the adapter knows the new mode.
        for (StackOverViewHolder holder : holders) {
            adapter.updateTitleColor(holder);
        }
    }

    private void showCloseAllTabsDialog() {
        // Any earlier dialog is dismissed first, so closeAllDialog refers to one dialog at most.
        destroyCloseAllTabsDialog();
        final CustomDialog dialog = new CustomDialog(getContext());
        closeAllDialog = dialog;
        dialog.show();
        dialog.setMessage(getContext().getString(R.string.tab_switcher_close_all_message));
        dialog.setPositiveText(getContext().getString(R.string.tab_switcher_close_all));
        dialog.setNegativeText(getContext().getString(R.string.tab_switcher_cancel));
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Touches are blocked before the owner closes the tabs; cancelling leaves the flag
                // as it was.
                setBlockTouchEvent(true);
                if (listener != null) {
                    listener.onCloseAllTab();
                }
            }
        });
        dialog.setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void destroyCloseAllTabsDialog() {
        if (closeAllDialog != null && closeAllDialog.isShowing()) {
            closeAllDialog.dismiss();
        }
        closeAllDialog = null;
    }
}
