package com.garnolia.healthcare.base.callback;

/**
 * Gives the directory that holds the profile image and the path of the last picked image.
 */
public interface LabeledItem {
    String getImageDirectory();
    String getImagePath();
}
