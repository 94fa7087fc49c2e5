/*
 * Handles the URL entry field's keyboard action, suggestion clicks, query changes and copy from
 * the long-press menu. initView gets the input method manager, registers the view as its own
 * editor-action listener and creates a SuggestionListAdapter. An item click on that adapter
 * reports exposure for the current listView. Typed queries and displayed suggestions go to
 * searchCallback, and submitted input goes through submitSuggestion and submitUrl. The adapter,
 * listView and flags it shares are fields it inherits.
 */
package com.veltetor.search.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.search.suggest.SuggestionListAdapter;
import com.veltetor.search.suggest.model.SuggestModel;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.utils.ExposureReporter;

/**
 * URL text entry view of the browser; handles IME actions and the suggestion list.
 */
public class UrlInputView extends AbsUrlInputView {

    public UrlInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public UrlInputView(Context context, AttributeSet attrs) {
        // Chains into the three-argument constructor with the platform auto-complete style, so
        // initView is reached from there whichever constructor is used.
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        this.context = context;
    }

    public UrlInputView(Context context) {
        this(context, null);
        this.context = context;
    }

    @Override
    public void setListView(CustomListView listView) {
        this.listView = listView;
        // Called after the list is stored so the refresh sees the new list.
        refreshListView();
    }

    @Override
    protected void initView(Context context) {
        // With a null context nothing below runs and adapter is not created here;
        // filterSuggestions checks adapter for null before using it.
        if (context == null) return;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setOnEditorActionListener(this);
        adapter = new SuggestionListAdapter(context, this);
        adapter.setItemClickListener(new SuggestionListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // listView is read when the click happens, so a list set later through setListView
                // is the one reported.
                ExposureReporter.reportSingleItem(listView, position);
            }
        });
        suggestionsHidden = false;
        lastPosition = 0;
    }

    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        SuggestModel suggestModel = new SuggestModel();
        // Trimmed only to decide whether a suggestion record is made; for example "  news " gives
        // htmlTitle "news", while submitUrl below still gets "  news " untrimmed.
        String htmlTitle = getText().toString().trim();
        if (!TextUtils.isEmpty(htmlTitle)) {
            suggestModel.htmlTitle = htmlTitle;
            suggestModel.type = 3;
            submitSuggestion(suggestModel);
        }
        // Runs even when the text is blank; returning true marks the editor action as handled.
        submitUrl(getText().toString());
        return true;
    }

    @Override
    public void onQueryChanged(String keyword) {
        searchCallback.accept(keyword);
    }

    public void onSuggestionSelected(SuggestModel suggestModel) {
        submitSuggestion(suggestModel);
    }

    @Override
    public void onSuggestionDisplayed(SuggestModel suggestModel) {
        searchCallback.accept(suggestModel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAt may give null, in which case no suggestion is submitted, but the reportOnce
        // call at the end still runs.
        SuggestModel suggestModel = (SuggestModel) adapter.getItemAt(position);
        if (suggestModel != null) {
            // Set before onSuggestionSelected so the submitted model carries source 1.
            suggestModel.source = 1;
            onSuggestionSelected(suggestModel);
            // Only types 4, 7, 9, 10 and 13 send a click statistic; type 7 also reports the model
            // id as the value of "search_id_click".
            switch (suggestModel.getType()) {
                case 4:
                    StatsReporter.report(new String[]{"searchhot_click_baidu"});
                    break;
                case 7:
                    StatsReporter.reportOnce(new String[]{});
                    StatsReporter.reportWithValue("search_id_click", String.valueOf(suggestModel.getId()));
                    StatsReporter.report(new String[]{"search_all_click"});
                    break;
                case 9:
                    StatsReporter.report(new String[]{"searchhot_click_360pc"});
                    break;
                case 10:
                    StatsReporter.report(new String[]{"searchhot_click_360mobile"});
                    break;
                case 13:
                    StatsReporter.report(new String[]{"searchhot_click"});
                    break;
                default:
                    break;
            }
        }
        StatsReporter.reportOnce(new String[]{});
    }

    @Override
    public void setIncognitoMode(boolean hide) {
        incognitoMode = hide;
        // Hides adapter suggestions while the flag is true and shows them again when it is false.
        adapter.setSuggestionsHidden(incognitoMode);
    }

    @Override
    public SuggestionListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void filterSuggestions(Editable s) {
        if (adapter != null)
            adapter.getFilter().filter(s);
    }

    /**
     * 长按菜单选择
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // On copy, the full field text is also saved through ClipboardUtils before the platform
        // handles the menu item.
        if (id == android.R.id.copy) {
            ClipboardUtils.saveClipboardUrl(getText().toString());
        }
        return super.onTextContextMenuItem(id);
    }
}
