/*
 * Stand-in for the Facebook SDK's ShareLinkContent and its Builder, written from the app's
 * callers: a link post with title and description. The stand-in share paths post nothing, so
 * nothing reads it back.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    private final String contentTitle;
    private final String contentDescription;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
        this.contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            this.contentTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.contentDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            this.contentUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
