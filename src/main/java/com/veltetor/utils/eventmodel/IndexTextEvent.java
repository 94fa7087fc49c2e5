/*
 * Event pairing an int index with a String, both public fields.
 */
package com.veltetor.utils.eventmodel;

public class IndexTextEvent {
	public int index;
	public String text;

	public IndexTextEvent(int index, String text) {
		this.index = index;
		this.text = text;
	}
}
