/*
 * Declares an empty model class that has no fields or methods.
 */
package com.veltetor.starunion.userguide.model;

public class UserGuideModel {
}
