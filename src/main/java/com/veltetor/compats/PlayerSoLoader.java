/*
 * Single-method contract whose implementations report their initialization state.
 */
package com.veltetor.compats;

public interface PlayerSoLoader {

    boolean isInitialized();

}
