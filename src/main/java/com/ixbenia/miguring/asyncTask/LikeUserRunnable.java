/*
 * A Runnable whose run method is empty, so running it has no effect.
 */
package com.ixbenia.miguring.asyncTask;

public class LikeUserRunnable implements Runnable {
    
    @Override
    public void run() {
        
        
    }
    
}
