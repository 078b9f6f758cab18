/*
 * Listener that reports a chosen mode as an int through onModeClick.
 */
package com.solvezo.callscreen.ios.screen;

public interface ModeCallResult {
    void onModeClick(int mode);
}
