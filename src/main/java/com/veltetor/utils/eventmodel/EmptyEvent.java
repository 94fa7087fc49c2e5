/*
 * Event type with no fields, so its class alone is the message.
 */
package com.veltetor.utils.eventmodel;

public class EmptyEvent {

}
