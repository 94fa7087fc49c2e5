/*
 * Declares a public subclass that adds no members to its superclass.
 */
package com.veltetor.utils;

public class UtilsBase extends com.github.O000000o.O000000o.O00000Oo {
}
