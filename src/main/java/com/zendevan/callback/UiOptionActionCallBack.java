/*
 * Two actions: hide a loading dialog, enter the next page.
 */
package com.zendevan.callback;

public interface UiOptionActionCallBack {
    void hideLoadingDlg();

    void enterNextPage();
}
