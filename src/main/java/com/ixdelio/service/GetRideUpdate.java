package com.ixdelio.service;

/**
 * Poller for a normal booking: the same polling and routing as GetMonthlyUpdate, asking about the
 * booking's trip_id. cancelNotify() is shared with it.
 */
public class GetRideUpdate extends GetMonthlyUpdate {

    @Override
    protected String tripIdKey() {
        return "trip_id";
    }
}
