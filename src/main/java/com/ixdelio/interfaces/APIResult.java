/*
 * Callback reporting whether a request succeeded, with its result text.
 */
package com.ixdelio.interfaces;

public interface APIResult {
    void getResult(boolean isSuccess, String result);
}
