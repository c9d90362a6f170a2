/*
 * Stand-in for the Paytm PG SDK's PaytmOrder, written from the app's callers: the order's request
 * parameters (ORDER_ID, TXN_AMOUNT, ...), handed to the service's processor.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public final class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = new HashMap<String, String>(requestParamMap);
    }

    public Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
