// Stand-in for okgo's Response (com.lzy.okgo, not served by any registry): the outcome of one request,
// the converted body on success or the failure, as handed to the callbacks.
package com.lzy.okgo.model;

public final class Response<T> {

    private T body;
    private int code = -1;
    private boolean fromCache;
    private Throwable exception;

    public static <T> Response<T> success(boolean fromCache, T body, int code) {
        Response<T> response = new Response<>();
        response.fromCache = fromCache;
        response.body = body;
        response.code = code;
        return response;
    }

    /** code is -1 when no answer came. */
    public static <T> Response<T> error(int code, Throwable exception) {
        Response<T> response = new Response<>();
        response.code = code;
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", fromCache=" + fromCache + ", body=" + body
                + (exception == null ? "" : ", exception=" + exception) + "}";
    }
}
