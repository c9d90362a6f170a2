/*
 * Manages the passenger's list of emergency contacts: it loads them from the server, shows them
 * with an extra "add" row, opens a form to add a contact, and deletes a contact after a
 * confirmation dialog. GetCardlist fills TaxiUtil.mEmergList and posts message 0 to mHandler,
 * which binds the list and its click handler. A tap on the add row switches to the form, and
 * DoneBtn sends the validated fields through SaveEmergency. A successful save, and every delete
 * reply, posts message 1, which goes back to list mode and loads the list again. Phone contacts
 * are read into TaxiUtil.mContactData for the autocomplete field once READ_CONTACTS is granted.
 */
package com.ixdelio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.adapter.EmergCardAdapter;
import com.ixdelio.adapter.ObjectAdapter;
import com.ixdelio.data.ContactData;
import com.ixdelio.data.EmergContactData;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyAct extends MainActivity {
    /**
     * Container of the add/edit form. It is always toggled opposite to ListLay: list mode shows
     * ListLay and hides this one, and form mode does the reverse.
     */
    private LinearLayout CarddetailLay;
    private LinearLayout ListLay;
    TextView back_text;
    private EditText Emer_Name;
    private EditText Emer_mobile;
    /**
     * Autocomplete over the phone's contacts. It stays hidden until READ_CONTACTS is granted,
     * because getNumber is what attaches its adapter.
     */
    private AutoCompleteTextView autoView;
    private ListView List;
    private EmergCardAdapter adapter;
    private ObjectAdapter contadapter;
    private TextView CancelTxt;
    private TextView DoneBtn;
    private TextView HeadTitle;
    private SlidingMenu menu;
    private MenuSlider menuSlider;
    private LinearLayout layBottom;
    private EditText edtEmail;
    private CheckBox checkBox;
    /**
     * True while the form is showing. Both back_text and onBackPressed read it to return to the
     * list instead of leaving the activity.
     */
    private boolean isNew = false;
    /**
     * Chooses the request DoneBtn sends: true sends an add, false sends an edit. Tapping the add
     * row sets it to true, and message 1 sets it back to false. Because it is static, every
     * instance of the class shares it.
     */
    public static boolean Add;
    private boolean check = false;
    /**
     * 1 when the checkbox is checked and 0 otherwise. It is sent as the string "emergency_status"
     * in both add and edit requests.
     */
    private int emgStatus = 0;
    /**
     * Sent as "emergency_id" in the edit request. Concatenating it with "" turns an unassigned
     * value into the text "null".
     */
    private String emergID;

    @Override
    public int setLayout() {
        // One layout holds both the list container and the form container, and the code switches
        // between the two modes by changing visibility.
        return R.layout.paymentoptionlay1;
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public void Initialize() {
        TaxiUtil.sContext = this;
        TaxiUtil.current_act = "EmergencyAct";
        FontHelper.applyFont(this, findViewById(R.id.payment_contain),
                "DroidSans.ttf"); // font
        // Registers this screen in the shared activity list; onDestroy removes it again.
        TaxiUtil.mActivitylist.add(this);
        // menuSlider is built before slidemenu is called; menu takes the value slidemenu returns.
        menuSlider = new MenuSlider(this, menu);
        menu = menuSlider.slidemenu(this);
        adapter = new EmergCardAdapter(this);

        // Header layout initializing
        CancelTxt = (TextView) findViewById(R.id.leftIcon);
        // The left header icon is hidden, and back_text serves as the back control.
        CancelTxt.setVisibility(View.GONE);
        back_text = (TextView) findViewById(R.id.back_text);
        back_text.setVisibility(View.VISIBLE);
        DoneBtn = (TextView) findViewById(R.id.rightIconTxt);
        DoneBtn.setBackground(getResources().getDrawable(
                R.drawable.draw_back_bg));
        HeadTitle = (TextView) findViewById(R.id.header_titleTxt);
        HeadTitle.setText(getResources().getString(
                R.string.emg_title));
        DoneBtn.setText(getResources().getString(
                R.string.edit));
        DoneBtn.setBackground(getResources().getDrawable(
                R.drawable.draw_back_bg));
        // The save button is hidden in list mode. It becomes visible, labelled "save", only when
        // the add row is tapped.
        DoneBtn.setVisibility(View.GONE);

        // Container layout initializing
        CarddetailLay = (LinearLayout) findViewById(R.id.carddetail);
        ListLay = (LinearLayout) findViewById(R.id.cardlist);

        // Layout initializing
        layBottom = (LinearLayout) findViewById(R.id.lay_content);
        // The bottom part of the form stays hidden until form mode.
        layBottom.setVisibility(View.GONE);
        autoView = (AutoCompleteTextView) findViewById(R.id.searchAutoComplete);
        // A threshold of 1 makes suggestions appear after the first typed character.
        autoView.setThreshold(1);

        // Visibility
        CarddetailLay.setVisibility(View.GONE);
        ListLay.setVisibility(View.VISIBLE);
        Emer_Name = (EditText) findViewById(R.id.cardnoEdt);
        Emer_mobile = (EditText) findViewById(R.id.expiryEdt);
        edtEmail = (EditText) findViewById(R.id.edt_email);
        checkBox = (CheckBox) findViewById(R.id.chk_box);
        /**
         * Marshmallow Permission Pop up (get contacts list from Phone)
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without the permission there is nothing to suggest, so the field is hidden until
                // onRequestPermissionsResult shows it after a grant.
                autoView.setVisibility(View.GONE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                        1);
            } else {
                autoView.setVisibility(View.VISIBLE);
                getNumber(getContentResolver());
            }
        } else {
            autoView.setVisibility(View.VISIBLE);
            getNumber(getContentResolver());
        }

        List = (ListView) findViewById(R.id.list);
        // A null divider removes the separators between rows.
        List.setDivider(null);

        // Loads the contact list for the passenger id stored in the session under "Id". The reply
        // is handled in GetCardlist.getResult.
        try {
            JSONObject j = new JSONObject();
            j.put("passenger_id", SessionSave.getSession("Id", this));

            new GetCardlist("emergency_list",
                    j);
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // check and emgStatus move together, but only emgStatus goes into the requests.
                if (isChecked) {
                    check = true;
                    emgStatus = 1;
                } else {
                    check = false;
                    emgStatus = 0;
                }
            }
        });


        back_text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the form open, this restores the list header and hides the form and the
                // save button. Otherwise it leaves the activity, just as onBackPressed does.
                if (isNew) {
                    HeadTitle.setText(getResources().getString(
                            R.string.emg_title));
                    ListLay.setVisibility(View.VISIBLE);
                    DoneBtn.setVisibility(View.GONE);
                    layBottom.setVisibility(View.GONE);
                    CarddetailLay.setVisibility(View.GONE);
                    isNew = false;
                } else {
                    onBackPressed();
                    TaxiUtil.Animation(EmergencyAct.this);
                }
            }

        });

        autoView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                // Getting position of a clicked item
                Emer_Name.setText(TaxiUtil.suggestions
                        .get(position).getCName());
                // Spaces are removed so that a contact stored as "98765 43210" fills the field as
                // 10 digits and passes the 10 to 13 length check.
                Emer_mobile.setText(TaxiUtil.suggestions.get(position)
                        .getMobileNumber().replace(" ", ""));
                // Clears the search text once its values have been copied into the name and mobile
                // fields.
                autoView.setText("");
            }
        });

        DoneBtn.setOnClickListener(new OnClickListener() {

            private String E_Name;

            public void onClick(View v) {

                try {

                    // Add is true only after the add row was tapped. Otherwise the edit request
                    // below is built.
                    if (Add) {

                        E_Name = Emer_Name.getText().toString().trim();
                        // The checks run in order, and the first one that fails shows its message
                        // and stops the save. The add request is sent only when name, mobile
                        // number and email all pass.
                        if (E_Name
                                .equalsIgnoreCase("")) {
                            alert_view(EmergencyAct.this, ""
                                    + getResources().getString(R.string.message), "Please enter the name",
                                    ""+getResources().getString(R.string.ok), "");
                        }else if (Emer_mobile.getText().toString()
                                .equalsIgnoreCase("")) {
                            alert_view(EmergencyAct.this, ""
                                    + getResources().getString(R.string.message), "Please enter mobile number",
                                    ""+getResources().getString(R.string.ok), "");
                        }else if (Emer_mobile.getText().toString().startsWith("00")){
                            alert_view(EmergencyAct.this, ""
                                    + getResources().getString(R.string.message), "Please enter valid mobile number",
                                    ""+getResources().getString(R.string.ok), "");
                        }else if (Emer_mobile.getText().toString().startsWith("000")){
                            alert_view(EmergencyAct.this, ""
                                    + getResources().getString(R.string.message), "Please enter valid mobile number",
                                    ""+getResources().getString(R.string.ok), "");
                        }else if (Emer_mobile.getText().toString().length() < 10) {
                            alert_view(EmergencyAct.this, ""
                                    + getResources().getString(R.string.message), "Please enter valid mobile number",
                                    ""+getResources().getString(R.string.ok), "");
                        } else if (Emer_mobile.getText().toString().length() >13) {
                            alert_view(EmergencyAct.this, ""
                                    + getResources().getString(R.string.message), "Please enter valid mobile number",
                                    ""+getResources().getString(R.string.ok), "");
                        } else if(edtEmail.getText().toString().equalsIgnoreCase("")){
                            alert_view(EmergencyAct.this, ""
                                    + getResources().getString(R.string.message), "Please enter email id",
                                    ""+getResources().getString(R.string.ok), "");
                        } else if(!validdmail(edtEmail.getText().toString())){
                            alert_view(EmergencyAct.this, ""
                                    + getResources().getString(R.string.message), "Please enter valid email id",
                                    ""+getResources().getString(R.string.ok), "");
                        } else {
                            try {
                                JSONObject j = new JSONObject();
                                j.put("passenger_id",
                                        SessionSave.getSession("Id",
                                                EmergencyAct.this));
                                j.put("emergency_name", "" + E_Name);
                                j.put("emergency_phone",
                                        "" + Emer_mobile.getText().toString().trim());
                                j.put("emergency_email", "" + edtEmail.getText().toString());
                                // The dialing code is always "91", whatever number is entered, in
                                // both the add and the edit requests.
                                j.put("dialing_code", "91");
                                j.put("emergency_status", ""+emgStatus);

                                String url = "emergency_contact";

                                // The SaveEmergency constructor sends the request at once. Its
                                // getResult posts message 1 only when the server returns status 1.
                                new SaveEmergency(
                                        url, j);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        // The edit branch does not check the name. The mobile number goes through
                        // isValueNULL and the email through isValidMail, and the request is sent
                        // only when both calls return true.
                        E_Name = Emer_Name.getText().toString().trim();

                        if (validations(ValidateAction.isValueNULL,
                                EmergencyAct.this, Emer_mobile.getText()
                                        .toString())) {
                            if (validations(ValidateAction.isValidMail,
                                    EmergencyAct.this, edtEmail.getText().toString())) {
                                try {
                                    JSONObject j = new JSONObject();
                                    j.put(
                                            "passenger_id",
                                            SessionSave.getSession("Id",
                                                    EmergencyAct.this));
                                    j.put("emergency_name", "" + E_Name);
                                    j.put(
                                            "emergency_phone",
                                            ""
                                                    + Emer_mobile.getText()
                                                    .toString().trim());

                                    j.put("emergency_email", "" + edtEmail.getText().toString());
                                    j.put("dialing_code", "91");
                                    // This field is the only one present in the edit request and
                                    // absent from the add request. Apart from it, only the
                                    // endpoint differs.
                                    j.put("emergency_id", ""+emergID);
                                    j.put("emergency_status", ""+emgStatus);

                                    String url = "edit_emergency_contact";

                                    new SaveEmergency(url,
                                            j);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Marshmallow Permission Pop up (get contacts list from Phone)
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 matches both the request in Initialize and the repeat request made from the
        // rationale dialog.
        switch (requestCode) {
            case 1:
                // grantResults can be empty when the permission request is interrupted, so the
                // length is checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    autoView.setVisibility(View.VISIBLE);
                    getNumber(getContentResolver());
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    showDialogOK("Contact Permission is required to access the phone contacts!",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(EmergencyAct.this,
                                                    new String[]{Manifest.permission.READ_CONTACTS},
                                                    1);
                                            break;
                                    }
                                }
                            });

                } else {
                    Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                            .show();
                }
                break;
        }
    }

    /**
     * Builds a dialog with a positive button only, so the listener receives just BUTTON_POSITIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * Fills TaxiUtil.mContactData with one ContactData per phone row, so a contact with two
     * numbers appears twice. The list is cleared first, so calling this from both Initialize and
     * onRequestPermissionsResult does not duplicate entries.
     */
    public void getNumber(ContentResolver cr) {

        if (TaxiUtil.mContactData.size() > 0) {
            TaxiUtil.mContactData.clear();
        }

        Cursor phones = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
                null, null);

        // Every row of the phone-number table is read with its display name and number, in cursor
        // order.
        while (phones.moveToNext()) {
            String name = phones
                    .getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones
                    .getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            ContactData Cd = new ContactData(name, phoneNumber);

            TaxiUtil.mContactData.add(Cd);

        }

        // The cursor is closed once all rows have been copied, before the adapter is created.
        phones.close();
        // With no phone numbers, no adapter is attached and the field shows no suggestions.
        if (TaxiUtil.mContactData.size() > 0) {
            Log.e("Contacts", TaxiUtil.mContactData.get(0).getCName());
            contadapter=new ObjectAdapter(getApplicationContext());
            autoView.setAdapter(contadapter);
        }

    }

    @Override
    public void onBackPressed() {
        // Same logic as back_text: in form mode, back returns to the list instead of closing the
        // activity.
        if (isNew) {
            HeadTitle.setText(getResources().getString(R.string.emg_title));
            ListLay.setVisibility(View.VISIBLE);
            DoneBtn.setVisibility(View.GONE);
            layBottom.setVisibility(View.GONE);
            CarddetailLay.setVisibility(View.GONE);
            isNew = false;
        } else {
            super.onBackPressed();
            TaxiUtil.Animation(this);
        }
    }

    /**
     * Loads the contact list. The constructor sends the request at once and passes this object as
     * the callback for the reply.
     */
    private class GetCardlist implements APIResult {

        public GetCardlist(String url, JSONObject data) {
            new Volley_JSON(EmergencyAct.this, this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                Log.e("Emergency Act", result.toString());
                if (isSuccess) {
                    // The shared list is cleared only after a successful call, so a failed request
                    // leaves the previous rows in place.
                    if (TaxiUtil.mEmergList.size() != 0) {
                        TaxiUtil.mEmergList.clear();
                    }
                    JSONObject json = new JSONObject(result);
                    // With status 1, each array item is parsed. A missing key makes getString
                    // throw a JSONException, which is caught below. In that case the list stays
                    // partly filled and message 0 is not posted.
                    if (json.getInt("status") == 1) {

                        JSONArray jarry = json.getJSONArray("emergency_data");
                        int length = jarry.length();
                        for (int i = 0; i < length; i++) {
                            EmergContactData data;
                            String emergPhone, emergName, emergEmail, passengerID, emergId;
                            emergPhone = jarry.getJSONObject(i).getString(
                                    "emergency_phone");
                            emergName = jarry.getJSONObject(i).getString(
                                    "emergency_name");
                            emergEmail = jarry.getJSONObject(i).getString(
                                    "emergency_email");
                            passengerID = jarry.getJSONObject(i).getString(
                                    "passenger_id");
                            emergId = jarry.getJSONObject(i).getString(
                                    "emergency_id");
                            // The constructor takes name, email, phone, passenger id and id in
                            // that order, which differs from the order the JSON keys are read in.
                            data = new EmergContactData(emergName,
                                    emergEmail, emergPhone, passengerID,
                                    emergId);
                            TaxiUtil.mEmergList.add(data);
                        }

                        // Fewer than three contacts: append the "add" row
                        if (jarry.length() < 3) {
                            EmergContactData data = new EmergContactData("", "",
                                    "", getResources()
                                    .getString(R.string.addcard), "");
                            TaxiUtil.mEmergList.add(data);
                        }

                    } else if (json.getInt("status") == 2) {
                        ShowToast(EmergencyAct.this, "" + json.getString("message"));
                        EmergContactData data = new EmergContactData("", "", "",
                                getResources().getString(R.string.addcard), "");
                        TaxiUtil.mEmergList.add(data);
                    }

                    Log.e("sadf ", "" + TaxiUtil.mEmergList.size());
                    // The list stays empty only for a status other than 1 or 2. In that case
                    // nothing is posted, and the list view keeps whatever it was showing before.
                    if (TaxiUtil.mEmergList.size() != 0) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles message 0 (bind the list and its click handler) and message 1 (leave the form and
     * load the list again). Because it is created at field initialisation with no explicit Looper,
     * it uses the thread that constructs the activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Setting the adapter and listener again on each reload replaces the earlier ones,
                // so each time only one click handler is active.
                List.setAdapter(adapter);
                List.setOnItemClickListener(new OnItemClickListener() {
                    private int position;

                    @Override
                    @SuppressLint("NewApi") public void onItemClick(AdapterView<?> parent, View view,
                                                                    int pos, long id) {
                        // A tap on a contact row opens the delete confirmation for that position.
                        // A tap on the add row switches to the form in add mode.
                        if (!TaxiUtil.mEmergList.get(pos).getEmergAdd()
                                .equals(""+getResources().getString(R.string.addcard))) {

                            Delete_Emergency(EmergencyAct.this, pos);
                        } else {
                            if (TaxiUtil.mEmergList.get(pos).getEmergAdd().equals(""+getResources().getString(R.string.addcard))) {

                                // Form mode: the fields are cleared, Add is set so DoneBtn sends
                                // an add request, and the button is relabelled "save".
                                isNew = true;
                                autoView.setVisibility(View.VISIBLE);
                                HeadTitle.setText(getResources().getString(
                                        R.string.emg_title));
                                Add = true;
                                Emer_Name.setText("");
                                Emer_mobile.setText("");
                                edtEmail.setText("");
                                ListLay.setVisibility(View.GONE);
                                DoneBtn.setVisibility(View.VISIBLE);
                                layBottom.setVisibility(View.VISIBLE);
                                CarddetailLay.setVisibility(View.VISIBLE);
                                DoneBtn.setText(getResources().getString(
                                        R.string.save));

                            }

                        }

                    }
                });
            }

            // Posted after a successful save and after every delete reply. It sets Add back to
            // false, requests the list again, and returns to list mode. The header here uses
            // menu_emerg, while the other paths use emg_title. The reload's reply then posts
            // message 0.
            if (msg.what == 1) {
                DoneBtn.setVisibility(View.GONE);
                Add = false;

                try {
                    JSONObject j = new JSONObject();
                    j.put("passenger_id",
                            SessionSave.getSession("Id", EmergencyAct.this));

                    new GetCardlist("emergency_list",
                            j);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CarddetailLay.setVisibility(View.GONE);
                ListLay.setVisibility(View.VISIBLE);
                HeadTitle.setText(getResources().getString(
                        R.string.menu_emerg));
                layBottom.setVisibility(View.GONE);
                isNew = false;
            }

        }

    };

    /**
     * Sends an add or edit request. Every reply shows the server's message, but only status 1
     * posts message 1. On any other status the form stays open with its values, so the user can
     * correct them.
     */
    private class SaveEmergency implements APIResult {

        public SaveEmergency(String url, JSONObject data) {
            new Volley_JSON(EmergencyAct.this, this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        alert_view(EmergencyAct.this,
                                ""+getResources().getString(R.string.message),
                                json.getString("message"),
                                ""+getResources().getString(R.string.ok), "");
                        mHandler.sendEmptyMessage(1);

                    } else if (json.getInt("status") == 2) {
                        alert_view(EmergencyAct.this,
                                ""+getResources().getString(R.string.message),
                                json.getString("message"),
                                ""+getResources().getString(R.string.ok), "");

                    } else {
                        alert_view(EmergencyAct.this,
                                ""+getResources().getString(R.string.message),
                                json.getString("message"),
                                ""+getResources().getString(R.string.ok), "");
                    }

                } else {
                    // On a failed call, the result text is shown directly as a toast.
                    ShowToast(EmergencyAct.this, result);
                }
            } catch (Exception e) {
                // A reply that is not JSON, or that has no status or message, ends here with a
                // generic toast.
                ShowToast(EmergencyAct.this, "Please try again later");
            }
        }

    }

    /**
     * Shows a custom confirmation dialog for one row. Confirming sends the delete request, closes
     * the dialog, and removes the row locally. Cancelling only closes the dialog.
     */
    public void Delete_Emergency(Context context, int position) {
        // The position is copied into a final local so the click listener can use it.
        final int pos = position;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alert_view = inflater.inflate(R.layout.fav_alert_view, null);
        FontHelper.applyFont(context, alert_view.findViewById(R.id.alert_view),
                "DroidSans.ttf");
        Builder builder = new Builder(context);
        builder.setView(alert_view);
        final AlertDialog deleteDialog = builder.create();
        deleteDialog.setCancelable(true);
        deleteDialog.show();
        Button yesBtn = (Button) alert_view.findViewById(R.id.yes);
        TextView msgTxt = (TextView) alert_view.findViewById(R.id.t_cc);
        Button cancel = (Button) alert_view.findViewById(R.id.no);
        msgTxt.setText("Are you sure want to delete this contact?");
        yesBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject j = new JSONObject();
                    // The id is read from the row at pos before that row is removed from the list
                    // below.
                    j.put("emergency_id", TaxiUtil.mEmergList.get(pos)
                            .getEmergID());
                    j.put("passenger_id", SessionSave.getSession("Id", context));

                    String url = "delete_emergency_contact";
                    Log.e("delete place", j.toString());
                    // The Delete_Emer constructor sends the request at once and handles the reply
                    // itself.
                    new Delete_Emer(url, j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                deleteDialog.dismiss();
                // The row is removed locally as soon as the delete request is sent, without
                // waiting for the reply. Whatever the reply, message 1 reloads the whole list
                // from the server. pos was captured when the dialog opened, so the list must not change
                // while the dialog is showing.
                TaxiUtil.mEmergList.remove(pos);
                adapter.notifyDataSetChanged();

            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

    }

    /**
     * Handles the delete reply. Every path, including a failed call and a parse error, posts
     * message 1.
     */
    private class Delete_Emer implements APIResult {
        public Delete_Emer(String url, JSONObject data) {
            new Volley_JSON(EmergencyAct.this, this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        ShowToast(EmergencyAct.this, json.getString("message"));
                        // Every reply reloads the list so it matches the server after the
                        // local removal, whether or not the contact was deleted.
                        mHandler.sendEmptyMessage(1);

                    } else if (json.getInt("status") == 2) {
                        alert_view(EmergencyAct.this,
                                ""+getResources().getString(R.string.message),
                                json.getString("message"),
                                ""+getResources().getString(R.string.ok), "");
                        mHandler.sendEmptyMessage(1);
                    } else {
                        alert_view(EmergencyAct.this,
                                ""+getResources().getString(R.string.message),
                                json.getString("message"),
                                ""+getResources().getString(R.string.ok), "");
                        mHandler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    // A bad reply still reloads the list, so the local removal is undone if the
                    // server kept the contact.
                    ShowToast(EmergencyAct.this, "Plese try again later");
                    mHandler.sendEmptyMessage(1);
                }
            } else {
                ShowToast(EmergencyAct.this, result);
                mHandler.sendEmptyMessage(1);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in Initialize, so the shared activity list no longer holds
        // this activity after it is destroyed.
        TaxiUtil.mActivitylist.remove(this);
        super.onDestroy();
    }

}
