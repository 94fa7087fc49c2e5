/*
 * Builds and shows a popup menu for a long press in a web view, picking one of four layouts by a
 * type code, styling its children, sizing it from the child count and placing it at stored
 * coordinates. Callers set the anchor view and location, and optionally a y offset, before calling
 * show(). show() builds the menu, then shifts it left when it would run past the right edge and up
 * when there is too little room below. Dismissal clears the content view and the layout reference,
 * so each show inflates a fresh layout.
 */
package com.veltetor.webframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.veltetor.R;

@SuppressLint("NewApi")
public class WebViewLongClickControl{
	
	private final Context hostContext;
	private LinearLayout menuLayout;
	private final PopupWindow popupWindow;
	/**
	 * Static, so it is shared by every instance; show() notifies it only when non-null.
	 */
	private static ShowListener showListener;
    View anchorView;

	public WebViewLongClickControl(Context context){
		this.hostContext = context;
		this.popupWindow = new PopupWindow(context, null,
	                    R.attr.webLongClickPopupWindowStyle);
	}
	
	private View getAnchorView() {
		return anchorView;
	}

	public void setAnchorView(View aView) {
		this.anchorView = aView;
	}
	public void setAnchorLocation(int x,int y){
    	anchorLocation[0] = x;
    	anchorLocation[1] = y;
    }
    /**
     * Position used for the popup: index 0 is x, index 1 is y.
     */
    private final int[] anchorLocation = new int[2];
    
	/**
	 * Room from the stored y down to the bottom of the visible display frame, minus aHeight; for
	 * example, frame bottom 1800, y 1500 and height 0 give 300. A null anchor gives 0, which sends
	 * show() to the upward branch.
	 */
	public int computeSpaceBelow(View aAnchorView, int aHeight) {
        if (aAnchorView == null) {
            return 0;
        }

        final Rect displayFrame = new Rect();
        aAnchorView.getWindowVisibleDisplayFrame(displayFrame);

        final Rect anchorRect = new Rect();
        aAnchorView.getDrawingRect(anchorRect);
        return displayFrame.bottom - anchorLocation[1] - aHeight;
    }
	
	int menuHeight = 0;
	/**
	 * Only codes 0 to 3 select a layout.
	 */
	private int buildMenu(int compareType){
        int singleItemHeight  = (int) hostContext.getResources().getDimension(R.dimen.item_common_hight);
        switch(compareType){
	        case 0:
	        	menuLayout = (LinearLayout) View.inflate(hostContext, R.layout.dialog_webview_long_item_link_day, null);
	        	break;
	        case 1:
	        	menuLayout = (LinearLayout) View.inflate(hostContext, R.layout.dialog_webview_long_item_image_day, null);
	        	break;
	        case 2:
	        	menuLayout = (LinearLayout) View.inflate(hostContext, R.layout.dialog_webview_long_item_web_day, null);
	        	break;
	        case 3:
	        	menuLayout = (LinearLayout) View.inflate(hostContext, R.layout.dialog_webview_long_item_link_image_day, null);
	        	break;
        }
        
        menuLayout.setBackgroundResource(R.drawable.pop_menu_bg);
    	// In both modes the first button gets the top background, the last the bottom one and the
    	// rest the middle one; children that are not buttons get the menu view color. Alpha
    	// 255*85/100 is 216 in integer math, and the side padding is a quarter of the item height.
    	if(WebConfig.getInstance().isNightMode()){
    		int childCount = menuLayout.getChildCount();
    		for(int i=0 ; i < childCount ; i++ ){
    			View tmpChild = menuLayout.getChildAt(i);
    			if(tmpChild instanceof Button){
    				Button tmpButton = (Button)tmpChild;
    				if(i == 0){
    					tmpButton.setBackgroundResource(R.drawable.dra_web_pop_top_color);
    				}else if(i == childCount - 1){
    					tmpButton.setBackgroundResource(R.drawable.dra_web_pop_bottom_color);
    				}else{
    					tmpButton.setBackgroundResource(R.drawable.dra_web_pop_btn_color);
    				}
    				tmpButton.getBackground().setAlpha(255*85/100);
    				int padding = singleItemHeight/4;
    				tmpButton.setPadding(padding, 0,padding, 0);
    			}else{
    				tmpChild.setBackgroundColor(hostContext.getResources().getColor(R.color.pop_menu_view_color));
    			}
    			
    		}
    	}else{
    		int childCount = menuLayout.getChildCount();
    		for(int i=0 ; i < childCount ; i++ ){
    			View tmpChild = menuLayout.getChildAt(i);
    			if(tmpChild instanceof Button){
    				Button tmpButton = (Button)tmpChild;
    				if(i == 0){
    					tmpButton.setBackgroundResource(R.drawable.dra_web_pop_top_color);
    				}else if(i == childCount - 1){
    					tmpButton.setBackgroundResource(R.drawable.dra_web_pop_bottom_color);
    				}else{
    					tmpButton.setBackgroundResource(R.drawable.dra_web_pop_btn_color);
    				}
    				tmpButton.getBackground().setAlpha(255*85/100);
    				int padding = singleItemHeight/4;
    				tmpButton.setPadding(padding, 0,padding, 0);
    			}else{
    				tmpChild.setBackgroundColor(hostContext.getResources().getColor(R.color.pop_menu_view_color));
    			}
    			
    		}
    	}
    	
        // Counts items as half the children rounded up, so five children (three buttons between
        // two dividers) give 3 × item height.
        menuHeight = ((menuLayout.getChildCount()+1)/2)*singleItemHeight;
        //控制popupwindow pop方向
        int spaceBelow = computeSpaceBelow(getAnchorView(), 0);
        popupWindow.setWidth((int)hostContext.getResources().getDimension(R.dimen.longpopuwidth));
        popupWindow.setHeight(menuHeight);
        popupWindow.setBackgroundDrawable(hostContext.getResources().getDrawable(R.drawable.pop_menu_bg));
        // Release the menu layout once the popup is dismissed
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				clearMenu();
			}
		});
        popupWindow.setContentView(menuLayout);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        return spaceBelow;
        
	}
	
	int yOffset = 0;
	
	public View show(int compareType){
		int spaceBelow = buildMenu(compareType);
		
        // Starts as the popup width; it stays that width only when the menu must move left.
        int xMargin = popupWindow.getWidth();
        //这里需要控制showpopupwindow的方向
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        ((Activity)hostContext).getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        int dwidth = displaysMetrics.widthPixels;
        
        // Example: display width 1080, popup 400, x 700 gives -20, so xMargin stays 400 and the
        // popup opens at x 300, ending at the press point.
        int spaceright = dwidth - ( xMargin + anchorLocation[0] );//弹出窗口pop的距离屏幕右边的位置
        
        if(spaceright >= 10){//右边空间足够时不平移；小于10时保持弹出窗宽度，将整个弹出窗口向左移动弹出窗宽度大小的位置
        	xMargin = 0;
        }
        
        // Example: spaceBelow 200, menuHeight 300, yOffset 20 fails the test, so the popup moves
        // up by the 100-pixel shortfall plus 20.
        if (spaceBelow > ( menuHeight + yOffset ) ) {
            //弹出窗口的view控制
          popupWindow.showAtLocation(getAnchorView(), Gravity.NO_GRAVITY, anchorLocation[0] - xMargin,  anchorLocation[1]);
        } else {
            popupWindow.showAtLocation(getAnchorView(), Gravity.NO_GRAVITY, anchorLocation[0] - xMargin,  anchorLocation[1] - (menuHeight - spaceBelow) - yOffset);
        }
        
        
        if(showListener != null){
        		showListener.onShow();
        	}
		// The returned layout is valid only until dismissal clears it.
		return menuLayout;
	}
	
	public void setYOffset(int yoffset){
		this.yOffset = yoffset;
	}
	
	/**
	 * Runs from the dismiss listener, detaching the content view so the next build starts empty.
	 */
	public void clearMenu(){
		popupWindow.setContentView(null);
		menuLayout = null;
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	public interface ShowListener{
		void onShow();
	}
}
