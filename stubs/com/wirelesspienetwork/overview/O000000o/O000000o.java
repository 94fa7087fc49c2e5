// Stand-in for the card-stack library's adapter, which the first commit reaches under obfuscated names
// (com.wirelesspienetwork.overview.O000000o.O000000o); written from its subclass StackOverViewAdapter and
// TabSwitcherController. It holds the cards' data and makes and binds their view holders for the card
// stack view (the app's TabSwitcherPanelLayout, its Host), which calls the hooks below as cards are shown, covered, removed and
// left. The notify methods ask the attached view to animate a removal or the exit.
package com.wirelesspienetwork.overview.O000000o;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class O000000o<VH extends O00000Oo<?, T>, T> {

    /** What the adapter asks of the view that shows its cards. */
    public interface Host {
        /** The card at {@code position} has been slid away: remove it and close the gap. */
        void removeCard(int position);

        /** Slide every card away. */
        void removeAllCards();

        /** Leave the stack into the card at {@code position}. */
        void exitTo(int position);
    }

    protected List<T> mItems;
    private Host host;

    public O000000o() {
    }

    public O000000o(List<T> items) {
        mItems = items;
    }

    public abstract VH onCreateViewHolder(Context context, ViewGroup parent);

    public abstract void onBindViewHolder(VH holder);

    /** The exit animation into this card is starting. */
    public abstract void updateViewsWhileExit(VH holder);

    public abstract Bitmap getScreenshot(int position);

    public abstract void onEnterAnimationEnd();

    public abstract void updateTitleColor(VH holder);

    /** How much of the card is dimmed, 0 to 1, by the cards in front of it. */
    public abstract void updateCoverAlpha(VH holder, float alpha);

    /** A removal animation has ended; {@code allRemoved} is true after notifyAllDataRemoved. */
    public abstract void onCardRemovedAnimationEnd(boolean allRemoved);

    public abstract void onExitAnimationEnd(int index);

    /** The card the stack opens on. */
    public abstract int getCurrentPosition();

    /** Called by the card stack view that shows this adapter's cards. */
    public void setHost(Host host) {
        this.host = host;
    }

    public List<T> getData() {
        return mItems;
    }

    public void setData(List<T> items) {
        mItems = items;
    }

    public void addItem(T item) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.add(item);
    }

    public T getItem(int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    public int getNumberOfItems() {
        return mItems == null ? 0 : mItems.size();
    }

    public boolean removeItem(T item) {
        return mItems != null && mItems.remove(item);
    }

    public boolean removeItem(int index) {
        if (mItems == null || index < 0 || index >= mItems.size()) {
            return false;
        }
        mItems.remove(index);
        return true;
    }

    /** The card at {@code position} has been slid away: its data goes and the stack closes up. */
    public void notifyDataSetRemoved(int position) {
        if (host != null) {
            host.removeCard(position);
        } else {
            removeItem(position);
        }
    }

    /** Slides all cards away, then reports onCardRemovedAnimationEnd(true). */
    public void notifyAllDataRemoved() {
        if (host != null) {
            host.removeAllCards();
        } else {
            onCardRemovedAnimationEnd(true);
        }
    }

    /** Leaves the stack into the card at {@code position}: the cards in front of it slide down. */
    public void animatorSlidingDownAboveCurrentTab(int position) {
        if (host != null) {
            host.exitTo(position);
        } else {
            onExitAnimationEnd(position);
        }
    }
}
