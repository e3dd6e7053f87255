/*
 * Describes what a wheel shows: how many items, a label and a maximum length.
 */
package com.ixbenia.miguring.widget.wheel;

public interface WheelAdapter {
    int getItemsCount();
    
    String getLabel();
    
    int getMaxLength();
}
