package com.ixdelio.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ixdelio.util.TaxiUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Address suggestions for the typed text, from the Google Places autocomplete web service. The rows
 * shown are also published in TaxiUtil.resultList, in the same order, because the booking screen
 * reads the chosen row from there.
 */
public class AutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private ArrayList<String> resultList = new ArrayList<String>();

    public AutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    /**
     * One filter for the adapter, so a newer text replaces a pending older one.
     */
    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's own thread, so the web request does not block the screen.
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                ArrayList<String> list = autocomplete(constraint.toString());
                filterResults.values = list;
                filterResults.count = list.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                resultList = (ArrayList<String>) results.values;
                // A copy: the booking screen clears TaxiUtil.resultList, and the list view must
                // not see its rows vanish without a notification.
                TaxiUtil.resultList = new ArrayList<String>(resultList);
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Asks the autocomplete service for the typed text and returns the descriptions of its
     * predictions; empty when the request fails.
     */
    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> list = new ArrayList<String>();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(TaxiUtil.GOOGLE_API_URL + "/maps/api/place/autocomplete/json?input="
                    + URLEncoder.encode(input, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            JSONArray predictions = new JSONObject(sb.toString()).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                list.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            Log.e("Autocomplete", e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return list;
    }
}
