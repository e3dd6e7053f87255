/*
 * Declares a single callback for objects that play an animation.
 */
package com.ixbenia.miguring.widget;

public interface Animotion {
    public void playAnimotion();
}
