/*
 * Lists the shared TaxiUtil.mFavouritelist of saved places, one row per entry with its place text,
 * a bold type label and edit and delete icons. The edit icon opens a dialog filled from the entry;
 * on save it checks that a title is chosen, skips unchanged input and sends the new building, flat
 * and title through callToEdit to MainActivity.UpdateFav. The delete icon opens a confirmation
 * dialog whose yes button sends the entry's id to MainActivity.deleteFavPlace, then removes the
 * entry from the shared list and refreshes at once. Both dialogs look up the entry by the row
 * position captured at bind time.
 */
package com.ixdelio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.MainActivity;
import com.ixdelio.R;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PickFavAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater mInflater;

    public PickFavAdapter(Context favouritesAct) {
        context = favouritesAct;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // The count comes straight from the shared list, so rows appear or vanish as that list
        // changes and notifyDataSetChanged is called.
        return TaxiUtil.mFavouritelist.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the entry's toString text rather than the entry object.
        return String.valueOf(TaxiUtil.mFavouritelist.get(position));
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;

        if (convertView == null) {
            // Inflation, font and view lookups happen once per new row; recycled rows take the
            // holder from their tag.
            convertView = mInflater.inflate(R.layout.search_fav_item, null);
            mHolder = new ViewHolder();
            FontHelper.applyFont(context, convertView.findViewById(R.id.favitem_contain),
                    "DroidSans.ttf");
            mHolder.Place = (TextView) convertView.findViewById(R.id.place_fa_tx);
            mHolder.PlaceName = (TextView) convertView.findViewById(R.id.place_type_fa);
            mHolder.EditFav = (ImageView) convertView.findViewById(R.id.edit_fav);
            mHolder.DeleteFav = (ImageView) convertView.findViewById(R.id.delete_fav);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        try {
            // Guards against an empty list; any exception while reading the entry is logged, and
            // the row keeps its previous text.
            if (TaxiUtil.mFavouritelist.size() > 0) {

                mHolder.Place.setText(TaxiUtil.mFavouritelist.get(position).getPlace());
                mHolder.PlaceName.setTypeface(Typeface.DEFAULT_BOLD);
                mHolder.PlaceName.setText(TaxiUtil.mFavouritelist.get(position).getPlace_type());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both listeners are set on every bind so a recycled row acts on its current position
        // rather than the one it was first built for.
        mHolder.DeleteFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delete_fav_tem(context, position);
            }
        });
        mHolder.EditFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_fav_item(context, position);
            }
        });
        return convertView;
    }

    /**
     * Shows the edit dialog for the entry at position, then validates and submits the input; the
     * local entry itself is not changed here.
     */
    public void edit_fav_item(final Context context, final int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alert_view = inflater.inflate(R.layout.edit_fav_item_view, null);

        FontHelper.applyFont(context, alert_view.findViewById(R.id.alert_view),
                "DroidSans.ttf");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(alert_view);
        // The dialog is shown before its fields are filled; the fields are set on the inflated
        // view, which the dialog is already displaying.
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        // Place text is display-only here; callToEdit sends the stored place, not this view's
        // text.
        TextView google_add = (TextView) alert_view.findViewById(R.id.gps_add);
        final EditText buld_no = (EditText) alert_view.findViewById(R.id.edit_buld);
        final EditText edit_fltn = (EditText) alert_view.findViewById(R.id.edit_flt);

        final EditText edit_favTitle = (EditText) alert_view.findViewById(R.id.edit_favTitle);
        final RadioGroup radioGroup = (RadioGroup) alert_view.findViewById(R.id.radioGroup);
        final LinearLayout LavAlert = (LinearLayout) alert_view.findViewById(R.id.fav_alert);
        RadioButton home = (RadioButton) alert_view.findViewById(R.id.home);
        RadioButton office = (RadioButton) alert_view.findViewById(R.id.work);
        final RadioButton other = (RadioButton) alert_view.findViewById(R.id.other);
        final TextView view = (TextView) alert_view.findViewById(R.id.selected_Loca);

        // The stored title picks the radio button: "Home" and "Office" match case-insensitively,
        // and any other title, including an empty one, counts as custom, so it goes into the text
        // field with the third option checked.
        final String fav_title = TaxiUtil.mFavouritelist.get(position).getPlace_type().toString();
        if (fav_title.equalsIgnoreCase("Home")) {
            home.setChecked(true);
        } else if (fav_title.equalsIgnoreCase("Office")) {
            office.setChecked(true);
        } else {
            LavAlert.setVisibility(View.VISIBLE);
            edit_favTitle.setText(fav_title);
            other.setChecked(true);
        }

        google_add.setText(TaxiUtil.mFavouritelist.get(position).getPlace());
        buld_no.setText(TaxiUtil.mFavouritelist.get(position).getBuildName());
        edit_fltn.setText(TaxiUtil.mFavouritelist.get(position).getFlatNo());

        // Registered after the initial setChecked calls, so filling the dialog does not trigger
        // it, which is why the custom case above makes the title layout visible itself. The switch
        // assumes home, work and other are the group's first three children in that order.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // find the radiobutton by returned id
                        View radioButton = radioGroup.findViewById(checkedId);
                        // indexOfChild gives -1 when the view is not a direct child of the group,
                        // and -1 matches no case, so visibility stays unchanged.
                        int index = radioGroup.indexOfChild(radioButton);
                        // Only the third choice ("other") shows the custom title field
                        switch (index) {
                            case 0:
                                LavAlert.setVisibility(View.GONE);
                                break;
                            case 1:
                                LavAlert.setVisibility(View.GONE);
                                break;

                            case 2:
                                LavAlert.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });

        Button yes = (Button) alert_view.findViewById(R.id.save_btn);
        Button cancel = (Button) alert_view.findViewById(R.id.cancel_btn);


        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // A value of -1 means no button in the group is checked.
                if (selectedId == -1) {
                    Toast.makeText(context, "Please select favourite title", Toast.LENGTH_SHORT).show();
                } else if (selectedId == R.id.other) {
                    // With the third option the typed title is used, and an empty field is
                    // rejected before any comparison.
                    if (edit_favTitle.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(context, "Please select favourite title!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The edit counts as unchanged when the title matches (ignoring case) and
                        // either both fields are empty as stored or both match the stored values.
                        // For example, stored "Home", "A1", "" and typed "home", "a1", "" gives "No
                        // Changes Made!".
                        if (edit_favTitle.getText().toString().equalsIgnoreCase(fav_title)
                                && buld_no.getText().toString().equalsIgnoreCase("")
                                && edit_fltn.getText().toString().equalsIgnoreCase("")
                                && TaxiUtil.mFavouritelist.get(position).getBuildName().equalsIgnoreCase("")
                                && TaxiUtil.mFavouritelist.get(position).getFlatNo().equalsIgnoreCase("")
                                ) {

                            // Nothing is sent and the dialog stays open, so the user can keep
                            // editing.
                            Toast.makeText(context, "No Changes Made!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (edit_favTitle.getText().toString().equalsIgnoreCase(fav_title) &&
                                buld_no.getText().toString().equalsIgnoreCase(TaxiUtil.mFavouritelist.get(position).getBuildName()) &&
                                edit_fltn.getText().toString().equalsIgnoreCase(TaxiUtil.mFavouritelist.get(position).getFlatNo())) {
                            Toast.makeText(context, "No Changes Made!", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The dialog closes and the list refreshes before the request is
                            // built; the refresh redraws from the unchanged shared list.
                            dialog.dismiss();
                            notifyDataSetChanged();


                            // The typed custom title, not the stored one, goes out as the new
                            // location type.
                            callToEdit(buld_no.getText().toString(), edit_fltn.getText().toString(), position, edit_favTitle.getText().toString());

                        }

                    }

                } else {
                    // For the first two options the radio button's label text is both compared
                    // with the stored title and sent as the new title, so a label that differs
                    // from the stored word counts as a change.
                    RadioButton radiobtn = (RadioButton) alert_view.findViewById(selectedId);
                    if (radiobtn.getText().toString().equalsIgnoreCase(fav_title)
                            && buld_no.getText().toString().equalsIgnoreCase("")
                            && edit_fltn.getText().toString().equalsIgnoreCase("")
                            && TaxiUtil.mFavouritelist.get(position).getBuildName().equalsIgnoreCase("")
                            && TaxiUtil.mFavouritelist.get(position).getFlatNo().equalsIgnoreCase("")
                            ) {

                        Toast.makeText(context, "No Changes Made!", Toast.LENGTH_SHORT)
                                .show();
                    } else if (radiobtn.getText().toString().equalsIgnoreCase(fav_title) &&
                            buld_no.getText().toString().equalsIgnoreCase(TaxiUtil.mFavouritelist.get(position).getBuildName()) &&
                            edit_fltn.getText().toString().equalsIgnoreCase(TaxiUtil.mFavouritelist.get(position).getFlatNo())) {
                        Toast.makeText(context, "No Changes Made!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        dialog.dismiss();
                        notifyDataSetChanged();


                        callToEdit(buld_no.getText().toString(), edit_fltn.getText().toString(), position, radiobtn.getText().toString());

                    }

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds the edit payload. Place, coordinates, city and favourite id come from the stored entry, and
     * only building, flat and location type take the new values.
     */
    void callToEdit(String build_no, String fla_no, int position, String locTitle) {
        // Notes are passed through from the stored entry unchanged, and fav_comments is always
        // sent empty.
        try {
            JSONObject j = new JSONObject();
            j.put("p_favourite_id", TaxiUtil.mFavouritelist.get(position).getFavouriteId());
            j.put("passenger_id", SessionSave.getSession("Id", context));
            j.put("p_favourite_place", TaxiUtil.mFavouritelist.get(position).getPlace());
            j.put("p_fav_latitude", TaxiUtil.mFavouritelist.get(position).getF_lat());
            j.put("p_fav_longtitute", TaxiUtil.mFavouritelist.get(position).getF_lng());
            j.put("d_favourite_place", TaxiUtil.mFavouritelist.get(position).getD_Place());
            j.put("d_fav_latitude", TaxiUtil.mFavouritelist.get(position).getF_lat());
            j.put("d_fav_longtitute", TaxiUtil.mFavouritelist.get(position).getF_lng());
            j.put("fav_comments", "");
            j.put("building_name", build_no);
            j.put("flat_number", fla_no);
            j.put("notes", TaxiUtil.mFavouritelist.get(position).getNotes());
            // The empty-string prefix makes a null title go out as the text "null".
            j.put("p_fav_locationtype", "" + locTitle);

            String url = "edit_favourite";
            // Constructing UpdateFav is the only hand-off of the payload; if any put above throws,
            // this line is skipped and nothing is sent.
            new MainActivity.UpdateFav(url, j, context);
            Log.e("EditFav URL", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a yes/no confirmation for deleting the entry at position; cancelling or tapping
     * outside only closes the dialog.
     */
    public void delete_fav_tem(final Context context, final int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alert_view = inflater.inflate(R.layout.fav_alert_view, null);

        FontHelper.applyFont(context, alert_view.findViewById(R.id.alert_view),
                "DroidSans.ttf");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(alert_view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        Button yes = (Button) alert_view.findViewById(R.id.yes);
        Button cancel = (Button) alert_view.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The payload must be built before the removal below, since it reads the entry
                    // at position; removing first would send the id of the following entry.
                    JSONObject j = new JSONObject();
                    j.put("favourite_id", TaxiUtil.mFavouritelist.get(position).getFavouriteId());
                    j.put("passengerid", SessionSave.getSession("Id", context));

                    String url = "delete_favourite_locations";
                    Log.e("delete place", j.toString());
                    new MainActivity.deleteFavPlace(url, j, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes and the entry leaves the shared list even when building the
                // payload failed, and without waiting for any server reply.
                dialog.dismiss();
                // Removal shifts every later entry down one place, and notifyDataSetChanged makes
                // the visible rows rebind with their new positions.
                TaxiUtil.mFavouritelist.remove(position);
                notifyDataSetChanged();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Holds the row's four views so recycled rows skip the lookups.
     */
    class ViewHolder {
        public TextView Place, PlaceName;
        public ImageView EditFav, DeleteFav;
    }
}
