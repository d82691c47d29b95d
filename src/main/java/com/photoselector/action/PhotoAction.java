/*
 * Keeps one mutable static intent action name for the photo selection code.
 */
package com.photoselector.action;

public class PhotoAction {

	public static String action = "com.alvatix.cloudbusiness.action.pick";

}
