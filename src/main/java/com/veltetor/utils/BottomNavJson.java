/*
 * Builds a JSON integer array from the jumpType values of the bottom bar items, for example
 * "[2,4]", and supplies a fixed default index.
 */
package com.veltetor.utils;

import com.alibaba.fastjson.JSON;
import com.veltetor.bottomnav.BottomBarModelManager;
import com.veltetor.bottomnav.model.BottomBarModel;

import java.util.ArrayList;
import java.util.List;

public class BottomNavJson {
    public static String getJumpTypesJson() {
        boolean containNews = false;
        boolean containCategory = false;
        List<BottomBarModel.BottomItemData> list = BottomBarModelManager.getBottomItems();
        // A null or empty item list counts as having both types, giving "[2,4]".
        if(list != null && list.size() > 0){
            for(BottomBarModel.BottomItemData model : list){
                if(model == null) continue;
                if(model.jumpType == 4){
                    containNews = true;
                }else if(model.jumpType == 5){
                    containCategory = true;
                }
            }
        }else{
            containNews = true;
            containCategory = true;
        }

        List<Integer> array = new ArrayList<>();
        // With items present but none of jumpType 4 or 5, the result is "[-1]".
        if(!containNews && ! containCategory){
            //都隐藏了
            array.add(-1);
        }else{
            if(containNews) array.add(2);
            if(containCategory) array.add(4);
        }
        return JSON.toJSONString(array.toArray());
    }

    public static int getDefaultIndex(){
        return 1;
    }
}
