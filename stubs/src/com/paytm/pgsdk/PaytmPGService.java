/*
 * Stand-in for the Paytm PG SDK's PaytmPGService, written from the app's callers. A billing
 * service this build cannot reach, so it answers unpaid: startPaymentTransaction hands the order's
 * parameters to the processor, whose default (UNPAID) posts to the main looper
 * onTransactionFailure(message, Bundle) with STATUS "TXN_FAILURE", RESPMSG, ORDERID and
 * TXNAMOUNT taken from the order, and an empty TXNID. It never reports success; no payment is
 * taken and nothing is sent. The third argument of initialize (a client certificate in the SDK;
 * the app passes null) is not used.
 * Test hook: a test alone may set PaytmPGService.processor to a Processor of its own (for
 * instance one that calls onTransactionSuccess) and must set it back to UNPAID afterwards.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class PaytmPGService {

    /** Carries out a payment for the given order parameters and ends it through the callback. */
    public interface Processor {
        void process(Map<String, String> orderParams, PaytmPaymentTransactionCallback callback);
    }

    /** The stand-in's own processor: every transaction fails unpaid. */
    public static final Processor UNPAID = new Processor() {
        @Override
        public void process(Map<String, String> orderParams, final PaytmPaymentTransactionCallback callback) {
            final String message = "Payment service not available; no payment was made.";
            final Bundle response = new Bundle();
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", message);
            response.putString("ORDERID", orderParams.get("ORDER_ID"));
            response.putString("TXNAMOUNT", orderParams.get("TXN_AMOUNT"));
            response.putString("TXNID", "");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onTransactionFailure(message, response);
                }
            });
        }
    };

    public static Processor processor = UNPAID;

    private PaytmOrder order;
    private PaytmMerchant merchant;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        this.order = order;
        this.merchant = merchant;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order == null
                ? new HashMap<String, String>() : new HashMap<String, String>(order.getRequestParamMap());
        processor.process(params, callback);
    }
}
