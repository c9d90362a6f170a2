/*
 * BaseAdapter that reads the shared TaxiUtil.mEmergList directly and holds no copy, so the count,
 * items and rows always follow that list. A row whose getEmergAdd equals "Add New Contact" becomes
 * a bold "ADD NEW CONTACT" entry with the number hidden. Every other row shows the name and mobile
 * number.
 */
package com.ixdelio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelio.R;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.TaxiUtil;

public class EmergCardAdapter extends BaseAdapter {

    int bg;
    private final LayoutInflater mInflater;
    private final Context context;

    public EmergCardAdapter(Context con) {
        context = con;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TaxiUtil.mEmergList.size();
    }

    @Override
    public Object getItem(int position) {
        return TaxiUtil.mEmergList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;

        if (convertView == null) {
            // Inflation, font and view lookups happen only for new rows; recycled rows reuse the
            // holder stored in their tag.
            convertView = mInflater.inflate(R.layout.creditcard_item, null);
            mHolder = new ViewHolder();

            FontHelper.applyFont(context,
                    convertView.findViewById(R.id.credit_contain),
                    "DroidSans.ttf");
            mHolder.Name = (TextView) convertView.findViewById(R.id.CardTxt);
            mHolder.Number = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        try {
            // Typeface and number visibility are set in both branches because a recycled row may
            // come from the other kind of entry; an entry whose getEmergAdd is null throws, and
            // the catch leaves the row as it was.
            if (!TaxiUtil.mEmergList.get(position).getEmergAdd().equals("Add New Contact")) {
                mHolder.Name.setText("" + TaxiUtil.mEmergList.get(position).getFullName());
                mHolder.Name.setTypeface(Typeface.DEFAULT);
                mHolder.Number.setVisibility(View.VISIBLE);
                mHolder.Number.setText("" + TaxiUtil.mEmergList.get(position).getMobileNumber());
            } else {
                mHolder.Name.setText("ADD NEW CONTACT");
                mHolder.Name.setTypeface(Typeface.DEFAULT_BOLD);
                mHolder.Number.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    class ViewHolder {
        public TextView Name;
        public TextView Number;
    }

}
