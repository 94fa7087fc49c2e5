package com.veltetor.utils.eventmodel;

/**
 * desc：可以用作占位功能
 */

public class PlaceholderEvent {
}
