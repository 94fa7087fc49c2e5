// Stand-in for the card-stack library's view holder, which the first commit reaches under obfuscated
// names (com.wirelesspienetwork.overview.O000000o.O00000Oo); written from its subclass StackOverViewHolder
// and the adapter StackOverViewAdapter. It holds one card's view, its model and its place in the stack.
package com.wirelesspienetwork.overview.O000000o;

import android.view.View;

public class O00000Oo<V extends View, T> {

    public final V itemView;
    public T model;
    private int position;

    public O00000Oo(V itemView) {
        this.itemView = itemView;
    }

    /** The card's index in the adapter's data. */
    public int getPosition() {
        return position;
    }

    /** Set by the card stack view when it binds or renumbers the card. */
    public void setPosition(int position) {
        this.position = position;
    }

    /** The view that moves as the card: what a dismiss animation slides away. */
    public View getContainer() {
        return itemView;
    }
}
