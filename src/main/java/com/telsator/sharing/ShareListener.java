/*
 * ShareController calls started when the share activity returns, done when cancelled or aborted.
 */
package com.telsator.sharing;

public interface ShareListener {

    void onShareStarted();
    
    void onShareDone();
    
}
