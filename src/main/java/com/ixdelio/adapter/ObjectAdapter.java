/*
 * Filters the phone contacts by the typed text on the filter's worker thread and shows each match
 * as a two-line row. performFiltering builds a fresh match list, and publishResults, back on the
 * main thread, makes that same list both the adapter's rows and TaxiUtil.suggestions, so row
 * position i and index i in the shared list name the same contact. getView and getItem then read
 * the rows by position.
 */
package com.ixdelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixdelio.data.ContactData;
import com.ixdelio.util.TaxiUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Phone contacts (TaxiUtil.mContactData) whose name or number contains the typed text. The rows
 * shown are published in TaxiUtil.suggestions, in the same order, because the emergency-contact
 * screen reads the chosen contact from there.
 */
public class ObjectAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    /**
     * Starts empty, so getCount is 0 until the first filter run is published.
     */
    private ArrayList<ContactData> items = new ArrayList<ContactData>();

    public ObjectAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change with every filter run and do not identify a contact.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only inflates when there is no recycled row; a recycled row is just relabelled below.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ContactData contact = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(contact.getCName() + "\n" + contact.getMobileNumber());
        return view;
    }

    /**
     * One filter for the adapter, so a newer text replaces a pending older one.
     */
    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<ContactData> list = new ArrayList<ContactData>();
            if (constraint != null) {
                // The typed text is lowercased once and each name per contact, so "ANN" matches
                // "Joanna"; the number is compared as stored, so "98" matches a number containing
                // 98.
                String typed = constraint.toString().toLowerCase(Locale.getDefault());
                // A copy, because the contact list may be reloaded on the main thread meanwhile.
                for (ContactData contact : new ArrayList<ContactData>(TaxiUtil.mContactData)) {
                    if (contact.getCName().toLowerCase(Locale.getDefault()).contains(typed)
                            || contact.getMobileNumber().contains(typed)) {
                        list.add(contact);
                    }
                }
            }
            // A null constraint still yields an empty list with count 0, so publishResults never
            // sees null values.
            filterResults.values = list;
            filterResults.count = list.size();
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (ArrayList<ContactData>) results.values;
            // The same list object, not a copy, is shared.
            TaxiUtil.suggestions = items;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The chosen row is turned back into the name alone, not the name-and-number label
            // getView shows.
            return ((ContactData) resultValue).getCName();
        }
    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
