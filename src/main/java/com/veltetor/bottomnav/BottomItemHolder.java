/*
 * Wraps one bottom-bar item for the views: a type copied from the item's jumpType, the item data
 * itself, and two view-state flags.
 */
package com.veltetor.bottomnav;

import android.text.TextUtils;

import com.veltetor.bottomnav.model.BottomBarModel;

public class BottomItemHolder {

    public int type; //对应item数据的jumpType

    public String trackingTag; 

    public boolean enabled;// 该item是否可用

    public boolean highlighted; // 该item是否被选中

    public BottomBarModel.BottomItemData itemData; //原始item数据


    public String getChannelType(){
        // An empty channelType is also reported as null.
        return itemData != null && !TextUtils.isEmpty(itemData.channelType) ? itemData.channelType : null;
    }

    public BottomBarModel.BottomItemData.SuperScriptBean getSuperScript() {
        return itemData != null && itemData.superScript != null ? itemData.superScript : null;
    }

    public static BottomItemHolder fromData(BottomBarModel.BottomItemData data) {
        BottomItemHolder holder = new BottomItemHolder();
        holder.type = data.jumpType;
        holder.itemData = data;
        return holder;
    }

    /**
     * Builds a holder with only a type set. itemData stays null, so getChannelType and
     * getSuperScript both return null, and both flags stay false.
     */
    public static BottomItemHolder fromType(int type) {
        BottomItemHolder holder = new BottomItemHolder();
        holder.type = type;
        return holder;
    }

}
