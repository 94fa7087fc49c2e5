/*
 * Event carrying a single public int value, set at construction.
 */
package com.veltetor.utils.eventmodel;

/**
 * desc：用于一些状态的事件
 */

public class ValueEvent {
	public int value;

	public ValueEvent(int value){
		this.value = value;
	}
}
