/*
 * Declares one method that reports a current state as an int.
 */
package com.veltetor.starunion.download;

public interface UnionAppStatusSource {

    int getState();

}
