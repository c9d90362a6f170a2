/*
 * Stand-in for the Facebook SDK's FacebookException, written from the app's callers: the error a
 * FacebookCallback receives.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
