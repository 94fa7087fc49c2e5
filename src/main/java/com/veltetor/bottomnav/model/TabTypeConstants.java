package com.veltetor.bottomnav.model;

/**
 * 点击后不切换页面的 tab 类型（在浏览器中打开链接、外部打开、复制链接），选中它们不改变其它 tab 的选中状态
 */
public class TabTypeConstants {
    public static final Integer[] tabTypes = {3, 6, 10};
}
