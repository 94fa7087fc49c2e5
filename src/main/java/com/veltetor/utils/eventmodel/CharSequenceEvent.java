/*
 * Event carrying one CharSequence in a package-private field.
 */
package com.veltetor.utils.eventmodel;

public class CharSequenceEvent {
	CharSequence text;

	public CharSequenceEvent(CharSequence text) {
		this.text = text;
	}
}
