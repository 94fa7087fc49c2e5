/*
 * Fills the search suggestion list from SuggestInfo entries, using one row layout for every entry.
 * setItems swaps in new data and getView recycles rows through ItemHolder. bindItem then sets
 * texts, visibility and the trailing icon, and bindIcon picks the leading icon from the entry
 * type. Night colors are applied in getView after both binds, so they override the colors bindItem
 * sets. The two maximum title widths are read once from dimension resources in the constructor and
 * chosen per entry type.
 */
package com.veltetor.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.search.searchengine.SearchCallback;
import com.veltetor.search.suggest.SuggestionListAdapter;
import com.veltetor.search.suggest.model.SuggestInfo;
import com.veltetor.search.suggest.model.SuggestModel;
import com.veltetor.webframe.WebUrlUtils;

import java.util.List;

/**
 * 搜素联想的Adapter
 */
public class SearchSuggestionAdapter extends SuggestionListAdapter {

    private int maxWidthAssociation;
    private int maxWidthCommon;

    public SearchSuggestionAdapter(Context context, SearchCallback callback) {
        super(context, callback);
        maxWidthAssociation = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.search_history_asso_max_width);
        maxWidthCommon = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.search_history_common_max_width);
    }

    /**
     * Replaces the inherited item list in place and redraws. The argument must not be null,
     * because List.addAll throws on a null collection.
     */
    @Override
    public void setItems(List<SuggestModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Only a new row has its views looked up. A reused row gets its holder back from the tag,
        // so each bind must reset whatever an earlier entry changed.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.suggestion_item, parent, false);
            holder = new ItemHolder();
            holder.wholeTab = convertView.findViewById(R.id.whole_tab_layout);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
            holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
            holder.appLabel = (TextView) convertView.findViewById(R.id.applabel);
            holder.listDivider = convertView.findViewById(R.id.urlenter_list_divider);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        SuggestInfo item = getItemAt(position);
        bindItem(holder, item, nightMode);
        bindIcon(holder, item);

        // for night mode
        if (nightMode) {
            if (holder.wholeTab != null) {
                holder.wholeTab.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
            }
            if (null != holder.title && null != context) {
                holder.title.setTextColor(context.getResources().getColor(R.color.C011));
            }
            if (null != holder.desc && null != context) {
                holder.desc.setTextColor(context.getResources().getColor(R.color.C031));
            }
            if (null != holder.icon2 && null != context) {
                holder.icon2.setImageDrawable(context.getResources().getDrawable(R.drawable.list_leave_night));
            }
            if (null != holder.listDivider && null != context) {
                holder.listDivider.setBackgroundColor(context.getResources().getColor(R.color.B041));
            }
        }
        return convertView;
    }

    @Override
    protected void bindItem(ItemHolder holder, SuggestInfo item, boolean nightMode) {
        // Entries without a title are skipped entirely, leaving a recycled row showing its
        // previous entry.
        if (null == item || TextUtils.isEmpty(item.getTitle()) || null == holder) {
            return;
        }
        if (holder.title != null) {
            holder.title.setText(item.getTitle());
            // Type 7 and the remaining non-clipboard types get different maximum title widths. The
            // clipboard type 8 shows its description as the title and sets no width, so it keeps
            // whichever limit the recycled row last received.
            if (item.getType() == 7) {
                holder.title.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C010));
                holder.title.setMaxWidth(maxWidthAssociation);
            } else if (item.getType() == 8) { // 剪切板联想
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.getDescription());
                holder.title.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.A01));
            } else {
                holder.title.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C010));
                holder.title.setMaxWidth(maxWidthCommon);
            }
        }
        if (holder.icon2 != null) {
            // The adapter itself is the click listener, and the entry travels as the icon's tag
            // for that handler to read.
            holder.icon2.setOnClickListener(this);
            holder.icon2.setTag(item);
        }
        if (holder.desc != null) {
            if (item.getType() == 7) {
                holder.desc.setVisibility(View.GONE);
            } else if (item.getType() == 8) {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(ResourceUtils.getString(Browser.getApplication(), R.string.clipboard_hint));
                holder.desc.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C030));
            } else if (!TextUtils.isEmpty(item.getDescription()) && WebUrlUtils.isUrl(item.getDescription())) {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(item.getDescription());
            } else {
                holder.desc.setVisibility(View.GONE);
            }
        }
        if (holder.appLabel != null) {
            if (!TextUtils.isEmpty(item.getTag())) {
                holder.appLabel.setVisibility(View.VISIBLE);
                holder.appLabel.setText(item.getTag());
            } else {
                holder.appLabel.setVisibility(View.GONE);
            }
        }
        if (holder.icon2 != null) {
            // Clipboard entries get the blue variant of the trailing icon. In night mode, getView
            // later replaces this drawable for every type.
            if (item.getType() == 8) {
                holder.icon2.setImageResource(R.drawable.list_leave_blue);
            } else {
                holder.icon2.setImageResource(R.drawable.list_leave);
            }
        }
    }

    @Override
    protected void bindIcon(ItemHolder holder, SuggestInfo item) {
        if (null == holder || null == item) {
            return;
        }
        // -1 marks that no case matched. A type outside the listed ones, such as 11 or 12, skips
        // the final set, so icon1 keeps the image from the row's previous entry.
        int iconRes = -1;
        switch (item.getType()) {
            case 1:
            case 2:
            case 6:
                iconRes = nightMode ? R.drawable.public_globe_night : R.drawable.public_globe;
                break;
            case 0:
            case 5:
                iconRes = nightMode ? R.drawable.urlbar_search_night : R.drawable.urlbar_search;
                break;
            case 7:
                iconRes = nightMode ? R.drawable.urlbar_search_night : R.drawable.urlbar_search;
                break;
            case 13:
                // The URL test chooses between globe and search icons: a description that passes
                // WebUrlUtils.isUrl gets the globe, and an empty or non-URL one gets the search
                // icon.
                if (TextUtils.isEmpty(item.getDescription()) || !WebUrlUtils.isUrl(item.getDescription())) {
                    iconRes = nightMode ? R.drawable.urlbar_search_night : R.drawable.urlbar_search;
                } else {
                    iconRes = nightMode ? R.drawable.public_globe_night : R.drawable.public_globe;
                }
                break;
            case 8: // 剪切板联想
                // The copy icon has no night variant and is used in both modes.
                iconRes = R.drawable.list_copy;
                break;
            case 3:
            case 4:
            case 9:
            case 10:
                if(TextUtils.isEmpty(item.getDescription()) || !WebUrlUtils.isUrl(item.getDescription())){
                    iconRes = nightMode ? R.drawable.urlbar_search_night : R.drawable.urlbar_search;
                }else{
                    iconRes = nightMode ? R.drawable.public_globe_night : R.drawable.public_globe;
                }
                break;
        }
        if (iconRes != -1) {
            holder.icon1.setImageResource(iconRes);
        }
    }
}
