/*
 * Routes four JS handler names to a MinePageJsHandler by exact string match, for names the base
 * handler passes on as unknown.
 */
package com.veltetor.minepage;

import android.text.TextUtils;

import com.veltetor.jsbridge.CommonBridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class MinePageBridgeDispatcher extends CommonBridgeHandler {
    private MinePageJsHandler handler;
    public MinePageBridgeDispatcher(MinePageBridgeImpl viewModel){
        super(viewModel);
        // The same object is kept as a MinePageJsHandler so the routing below can call its
        // methods.
        this.handler = viewModel;
    }

    @Override
    public boolean handleUnknownMethod(String handlerName, String data, CallBackFunction function) {
        if(TextUtils.equals(handlerName, "jsx_onToolClick")){
            handler.onToolClick(data, function);
        }else if(TextUtils.equals(handlerName, "jsx_getMenuToolsStatus")){
            handler.getMenuToolsStatus(data, function);
        }else if(TextUtils.equals(handlerName, "jsx_canShowRedPacket")){
            handler.canShowRedPacket(data, function);
        }else if(TextUtils.equals(handlerName, "jsx_loginInRedPacket")){
            handler.loginInRedPacket(data, function);
        }
        // Returns true for every name, including unmatched ones, which get no callback from this
        // method.
        return true;
    }
}
