/*
 * Listener with two callbacks, onAddCall and onCancel, that implementers must both provide.
 */
package com.solvezo.callscreen.ios.screen;

public interface ITFAddCall {
    void onAddCall();
    void onCancel();
}
