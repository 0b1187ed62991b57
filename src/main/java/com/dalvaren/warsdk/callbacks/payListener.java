/*
 * Receives only an integer result code when a payment finishes.
 */
package com.dalvaren.warsdk.callbacks;

public interface payListener {
    void onPayResult(int code);

}
