/*
 * Stand-in for the Paytm PG SDK's PaytmMerchant, written from the app's callers: the merchant's
 * checksum generation and verification URLs. The stand-in service never calls them.
 */
package com.paytm.pgsdk;

public final class PaytmMerchant {

    private final String checksumGenerationURL;
    private final String checksumVerificationURL;

    public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumVerificationURL = checksumVerificationURL;
    }
}
