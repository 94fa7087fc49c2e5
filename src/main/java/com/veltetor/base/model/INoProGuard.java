package com.veltetor.base.model;

/**
 * Marker for classes whose members are read by name (JSON models, JavaScript bridges):
 * the ProGuard rules keep every class that implements it.
 */
public interface INoProGuard {
}
