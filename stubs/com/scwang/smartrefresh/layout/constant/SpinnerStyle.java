// Stand-in for the pull-to-refresh library's SpinnerStyle (com.scwang.smartrefresh.layout.constant): how a
// header follows the pull. Translate, the one style the app's header uses, moves it with the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
