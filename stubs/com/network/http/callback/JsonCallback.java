// The app's JSON callback of com.network.http.HttpClient (its source is not part of the first commit):
// parses the answer's body with fastjson into T, the type argument given where a class extends
// JsonCallback<T>; JsonCallback<String> hands on the text itself.
package com.network.http.callback;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    public JsonCallback() {
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        String text = body.string();
        Type type = bodyType();
        if (type == String.class) {
            @SuppressWarnings("unchecked")
            T raw = (T) text;
            return raw;
        }
        return JSON.parseObject(text, type);
    }

    private Type bodyType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != JsonCallback.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (!(arg instanceof java.lang.reflect.TypeVariable)) {
                return arg;
            }
        }
        return Object.class;
    }
}
