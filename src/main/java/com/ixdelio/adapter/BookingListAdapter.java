/*
 * RecyclerView adapter that shows each booking map's pickup location and pickup time in a card and
 * acts on a tap according to the booking's "travel_status". Status "1" opens OnGoingTripClass for
 * that trip, and "0" and "10" only show a confirmation toast. Every other value starts the
 * GetRideUpdate service and stores Request_Status "2" plus the trip id in the session.
 */
package com.ixdelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.OnGoingTripClass;
import com.ixdelio.R;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.util.SessionSave;

import java.util.ArrayList;
import java.util.HashMap;

public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.ViewHolder> {
    private Context mContext;
    private int mLayoutResourceID;
    private ArrayList<HashMap<String, String>> mBookingData;

    public BookingListAdapter(Context con, int LayoutID, ArrayList<HashMap<String, String>> data) {

        this.mContext = con;
        this.mLayoutResourceID = LayoutID;
        // Kept by reference, not copied, so later changes the caller makes to this list are what
        // getItemCount and binding read.
        this.mBookingData = data;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutResourceID, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mTripAddress.setText(mBookingData.get(position).get("pickup_location"));
        holder.mDate.setText(mBookingData.get(position).get("pickuptime"));

        // The listener is replaced on each bind, so a recycled card acts on the booking now at
        // that position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A booking with no "travel_status" key throws a NullPointerException here,
                    // which the catch below logs, so the tap then does nothing.
                    if (mBookingData.get(position).get("travel_status").equals("1")) {
                        Intent intent = new Intent(mContext, OnGoingTripClass.class);
                        intent.putExtra("trip_id", mBookingData.get(position).get("passengers_log_id"));
                        mContext.startActivity(intent);
                    } else if (mBookingData.get(position).get("travel_status").equals("0")) {
                        Toast.makeText(mContext, "Your booking has been confirmed", Toast.LENGTH_SHORT).show();
                    } else if (mBookingData.get(position).get("travel_status").equals("10")) {
                        Toast.makeText(mContext, "Your booking has been confirmed", Toast.LENGTH_SHORT).show();
                    } else {
                        // Fallback for any status other than 1, 0 and 10, e.g. "2": the update
                        // service is started, then the session records status "2" and this
                        // booking's passengers_log_id as the trip id.
                        mContext.startService(new Intent(mContext, GetRideUpdate.class));
                        SessionSave.saveSession("Request_Status", "2", mContext);
                        SessionSave.saveSession("trip_id", mBookingData.get(position).get("passengers_log_id"), mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBookingData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final CardView mView;
        public final TextView mTripAddress;
        public final TextView mDate;


        public ViewHolder(View view) {
            super(view);
            // The layout given to the constructor must contain a CardView with id card_view and
            // both text views, or the casts and the setText calls in binding fail.
            mView = (CardView) view.findViewById(R.id.card_view);
            mTripAddress = (TextView) view.findViewById(R.id.txt_history);
            mDate = (TextView) view.findViewById(R.id.txt_date_format);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTripAddress.getText().toString() + "'";
        }
    }

}
