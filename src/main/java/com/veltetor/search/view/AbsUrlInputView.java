/*
 * Base class of the URL entry page's search box: an EditText that is also the click listener of
 * the suggestion list and the SearchCallback of suggestion rows. Subclasses create the adapter and
 * list, filter suggestions as the text changes and handle query changes. This class rebinds the
 * list, clears or releases the adapter, and forwards picks, focus changes and pre-IME keys to the
 * two listeners set from outside. With no listener set, the forwarding methods do nothing.
 */
package com.veltetor.search.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetor.search.searchengine.SearchCallback;
import com.veltetor.search.suggest.SuggestionListAdapter;
import com.veltetor.search.suggest.model.SuggestModel;

import java.util.ArrayList;

/**
 * The search box of the URL entry page. It drives the suggestion list below it and hands what
 * the user picks to its OnUrlInputListener.
 */
public abstract class AbsUrlInputView extends EditText implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener, SearchCallback {

    /**
     * What the search page is told by the box.
     */
    public interface OnUrlInputListener {
        void fillInputText(String text);

        void onSuggestItemSelected(SuggestModel suggestModel);

        void onSearchClicked(SuggestModel suggestModel);

        void onUrlInputFocusGained();

        void onUrlInputFocusLost();
    }

    /**
     * Told of key events before the input method takes them.
     */
    public interface UrlInputListener {
        void onPreImeKeyEvent(KeyEvent event);
    }

    /**
     * Takes either a typed keyword or a chosen suggestion.
     */
    public interface QueryCallback {
        void accept(String keyword);

        void accept(SuggestModel suggestModel);
    }

    protected Context context;
    protected InputMethodManager inputMethodManager;
    protected SuggestionListAdapter adapter;
    protected CustomListView listView;
    protected boolean suggestionsHidden;
    protected int lastPosition;
    protected boolean incognitoMode;
    protected QueryCallback searchCallback;
    protected OnUrlInputListener urlInputListener;
    protected UrlInputListener preImeKeyeventListener;

    public AbsUrlInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void initView(Context context);

    public abstract void setListView(CustomListView listView);

    public abstract void onQueryChanged(String keyword);

    public abstract void onSuggestionDisplayed(SuggestModel suggestModel);

    public abstract void setIncognitoMode(boolean hide);

    public abstract SuggestionListAdapter getAdapter();

    public abstract void filterSuggestions(Editable s);

    public void setUrlInputListener(OnUrlInputListener listener) {
        this.urlInputListener = listener;
    }

    public void setPreImeKeyeventListener(UrlInputListener listener) {
        this.preImeKeyeventListener = listener;
    }

    /**
     * Call after a subclass has set listView and adapter; it rebinds the adapter and makes this
     * view the row click listener, and does nothing while listView is null.
     */
    protected void refreshListView() {
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    protected void submitSuggestion(SuggestModel suggestModel) {
        // Null suggestions are dropped rather than passed to the listener.
        if (urlInputListener != null && suggestModel != null) {
            urlInputListener.onSuggestItemSelected(suggestModel);
        }
    }

    protected void submitUrl(String url) {
        // Hides the soft keyboard of this view's window when an InputMethodManager has been set.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Drops the rows of the previous text until the new ones come.
     */
    public void dismissCompletion() {
        if (adapter != null) {
            adapter.setItems(new ArrayList<SuggestModel>());
        }
    }

    public void unregister() {
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void fillSearchBox(String text) {
        // This asks the page to set the text; it does not set this EditText's text itself.
        if (urlInputListener != null) {
            urlInputListener.fillInputText(text);
        }
    }

    @Override
    public void openSuggestion(SuggestModel model) {
        if (urlInputListener != null) {
            // A row that asks to be opened goes to onSearchClicked, not to onSuggestItemSelected
            // as submitSuggestion does.
            urlInputListener.onSearchClicked(model);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener only observes the event: the result of super is returned either way, so the
        // listener cannot consume the key.
        if (preImeKeyeventListener != null) {
            preImeKeyeventListener.onPreImeKeyEvent(event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // super runs first, so the EditText's own focus handling is done before the page hears of
        // the change.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (urlInputListener != null) {
            if (focused) {
                urlInputListener.onUrlInputFocusGained();
            } else {
                urlInputListener.onUrlInputFocusLost();
            }
        }
    }
}
