// Stand-in for the ads SDK's data listener (com.we, not served by any registry): onSuccess gets a
// List<DataEntity>.
package com.we.interfaces;

public interface DataLoadListener {

    void onSuccess(Object data);

    void onFail(Throwable e);
}
