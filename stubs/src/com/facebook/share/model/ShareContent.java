/*
 * Stand-in for the Facebook SDK's ShareContent, written from the app's callers: the base type of
 * what ShareDialog and ShareApi share (only ShareLinkContent here).
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
