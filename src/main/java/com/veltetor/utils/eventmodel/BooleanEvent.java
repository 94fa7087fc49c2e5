/*
 * Event object wrapping one mutable boolean flag, set at construction.
 */
package com.veltetor.utils.eventmodel;

/**
 * desc：用于传递一个boolean变量
 */

public class BooleanEvent {
	public boolean flag;

	public BooleanEvent(boolean flag) {
		this.flag = flag;
	}
}
