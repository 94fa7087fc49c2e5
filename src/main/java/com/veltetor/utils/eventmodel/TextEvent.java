/*
 * Event with a public String field that the constructor leaves null.
 */
package com.veltetor.utils.eventmodel;

/**
 * desc：携带text信息的Event
 */

public class TextEvent {
	public String text;

	public TextEvent(){

	}
}
