/*
 * Listener that receives a single string result through onTextResult.
 */
package com.solvezo.callscreen.ios.screen;

public interface ITFPadResult {
    void onTextResult(String text);
}
