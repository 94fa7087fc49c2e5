/*
 * Event carrying one public int state, given at construction.
 */
package com.veltetor.utils.eventmodel;

/**
 * desc：用于传递状态信息
 */

public class StateEvent {
	public int state;

	public StateEvent(int state) {
		this.state = state;
	}
}
