/*
 * Turns a map position into a readable pickup address and a city, then shows them on the booking
 * or monthly subscription screen. The background step asks the platform Geocoder for one result
 * and joins up to three of its address lines. onPostExecute then writes that text into static
 * views and TaxiUtil fields. If the text is empty, an inner task asks the Google geocoding web API
 * instead and parses its JSON the same way. Both paths share static state: mContext,
 * TaxiUtil.City, TaxiUtil.pAddress and BookTaxiAct.CompanyId. The city mapping fills these before
 * the views are switched.
 */
package com.ixdelio.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.ixdelio.BookTaxiAct;
import com.ixdelio.MonthlySubscriptionAct;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Address_s extends AsyncTask<String, String, String> {
    /**
     * This field is static, so the inner fallback task reads the context of the most recently
     * created Address_s; a newer instance replaces it for any task still running.
     */
    public static Context mContext;
    LatLng mPosition;
    Geocoder geocoder;
    String Address = "";
    String City = "";
    String PinCode = "";
    /**
     * Holds at most one entry, since only one result is requested from the Geocoder.
     */
    List<Address> addresses = null;
    private double longitude, latitude;

    /**
     * The Geocoder uses the application context and the device's default locale, so address lines
     * come back in that locale's language.
     */
    public Address_s(Context context, LatLng position) {
        mContext = context;
        mPosition = position;
        this.latitude = mPosition.latitude;
        this.longitude = mPosition.longitude;
        this.geocoder = new Geocoder(mContext.getApplicationContext(), Locale.getDefault());

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // When no Geocoder backend is present, Address stays empty and onPostExecute falls
            // back to the web API.
            if (Geocoder.isPresent()) {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    //for getting proper address from geocoder API function
                    Address = addresses.get(0).getAddressLine(0);
                    for (int i = 1; i <= Math.min(2, addresses.get(0).getMaxAddressLineIndex()); i++)
                        Address += ", " + addresses.get(0).getAddressLine(i);
                    //for getting city try getting it from getLocality();
                    if (addresses.get(0).getLocality() != null) {
                        TaxiUtil.City = addresses.get(0).getLocality();
                        // The mapping ignores case: Mumbai, Mira Bhayandar, Thane and Navi Mumbai
                        // give "1", Bengaluru gives "2", Pune gives "3", and any other locality
                        // gives "0".
                        if (TaxiUtil.City.equalsIgnoreCase("Mumbai") ||
                                TaxiUtil.City.equalsIgnoreCase("Mira Bhayandar") ||
                                TaxiUtil.City.equalsIgnoreCase("Thane") ||
                                TaxiUtil.City.equalsIgnoreCase("Navi Mumbai")) {
                            BookTaxiAct.CompanyId = "1";
                        } else if (TaxiUtil.City.equalsIgnoreCase("Bengaluru")) {
                            BookTaxiAct.CompanyId = "2";

                        } else if (TaxiUtil.City.equalsIgnoreCase("Pune"))
                            BookTaxiAct.CompanyId = "3";
                        else BookTaxiAct.CompanyId="0";

                    }
                }
            }
        } catch (Exception e) {
            // A geocoder failure, such as an I/O error from the service, is only logged, and
            // whatever Address holds at that point is returned.
            e.printStackTrace();
            Log.e("GeoCode Error", e.toString());
        }

        return Address;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Any non-empty text counts as success; empty text, from no result or an early failure,
        // starts the web fallback.
        if (result != null && result.length() != 0) {
            TaxiUtil.pAddress =""+Address;
            // The booking title is written whichever screen started the lookup; only the
            // visibility switch below checks the context.
            BookTaxiAct.txtSearchTitle.setText(""+Address);
            TaxiUtil.setPickUpLocation(""+Address);
            if (mContext instanceof BookTaxiAct) {
                // contains uses exact, case-sensitive equality, unlike the mapping in the
                // background step; a listed city shows the selection and marker views, and any
                // other city shows the unknown-city view.
                if(Arrays.asList(TaxiUtil.Valid_City).contains(TaxiUtil.City)){
                BookTaxiAct.HideSelectionView.setVisibility(View.VISIBLE);
                BookTaxiAct.Marker_view.setVisibility(View.VISIBLE);
                BookTaxiAct.UNknown_City.setVisibility(View.GONE);
                }else{
                BookTaxiAct.HideSelectionView.setVisibility(View.INVISIBLE);
                BookTaxiAct.UNknown_City.setVisibility(View.VISIBLE);
                BookTaxiAct.Marker_view.setVisibility(View.GONE);
            }}
            else if (mContext instanceof MonthlySubscriptionAct) {
                // Only the text field changes on the monthly screen, although the city and company
                // id were still updated in the background.
                MonthlySubscriptionAct.mPickupAddress.setText(Address);
            }
        } else {
            // if the geocoder methods fail try getting it from the google API
            new getAddressFromGoogleAPI(latitude, longitude).execute();
        }
    }
    /**
     * Fallback started from onPostExecute on the UI thread; it sends an HTTP GET to the geocoding
     * endpoint and handles the JSON once the call completes.
     */
    private class getAddressFromGoogleAPI extends AsyncTask<String, Void, String> {
        private double latitude, longitude;
        private getAddressFromGoogleAPI(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            // Only the booking screen's pickup shows "fetching address"; a monthly lookup leaves it.
            if (mContext instanceof BookTaxiAct)
                BookTaxiAct.setfetch_address();

        }

        @Override
        protected String doInBackground(String... urls) {
            // Any network failure leaves this empty. onPostExecute then shows "Could not find exact
            // location" on the booking screen.
            String response = "";
            try {
                // For example, position 19.0, 72.8 appends
                // /maps/api/geocode/json?latlng=19.0,72.8&sensor=false to GOOGLE_API_URL.
                String url = TaxiUtil.GOOGLE_API_URL + "/maps/api/geocode/json?latlng=" + latitude
                        + "," + longitude + "&sensor=false";
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                // Lines are joined without separators, which JSONObject accepts because line
                // breaks are only whitespace in JSON.
                while ((line = reader.readLine()) != null) {
                    response += line;
                }
                reader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray results = jsonObject.getJSONArray("results");
                    // Only the first result is used; an empty results array throws here and lands
                    // in the catch, which shows the not-found text.
                    JSONObject obj = results.getJSONObject(0);
                    if (mContext instanceof BookTaxiAct) {
                        BookTaxiAct.txtSearchTitle.setText(obj.getString("formatted_address"));
                        TaxiUtil.pAddress = obj.getString("formatted_address");
                        TaxiUtil.setPickUpLocation(TaxiUtil.pAddress);
                    } else if (mContext instanceof MonthlySubscriptionAct)
                        MonthlySubscriptionAct.mPickupAddress.setText(obj.getString("formatted_address"));

                    // Each component whose first listed type is locality sets TaxiUtil.City and
                    // CompanyId with the same mapping as the Geocoder path; when several
                    // components match, the last one wins.
                    JSONArray add_comp = obj.getJSONArray("address_components");
                    for (int i = 0; i < add_comp.length(); i++) {
                        JSONObject component = add_comp.getJSONObject(i);
                        String longName = component.getString("long_name");
                        String type = component.getJSONArray("types").getString(0);
                        if (!TextUtils.isEmpty(longName) || longName != null || longName.length() > 0 || longName != "") {
                            if (type.equalsIgnoreCase("locality")) {
                                TaxiUtil.City = longName;
                                if (TaxiUtil.City.equalsIgnoreCase("Mumbai") ||
                                        TaxiUtil.City.equalsIgnoreCase("Mira Bhayandar") ||
                                        TaxiUtil.City.equalsIgnoreCase("Thane") ||
                                        TaxiUtil.City.equalsIgnoreCase("Navi Mumbai")) {
                                    BookTaxiAct.CompanyId = "1";

                                } else if (TaxiUtil.City.equalsIgnoreCase("Bengaluru")) {
                                    BookTaxiAct.CompanyId = "2";

                                } else if (TaxiUtil.City.equalsIgnoreCase("Pune"))
                                    BookTaxiAct.CompanyId = "3";
                                else BookTaxiAct.CompanyId="0";
                            }
                        }
                    }
                    // Runs after the loop, so it tests the city found in this response or, if no
                    // component was a locality, the city kept from before.
                    if (mContext instanceof BookTaxiAct) {
                        if(Arrays.asList(TaxiUtil.Valid_City).contains(TaxiUtil.City)){
                            BookTaxiAct.HideSelectionView.setVisibility(View.VISIBLE);
                            BookTaxiAct.Marker_view.setVisibility(View.VISIBLE);
                            BookTaxiAct.UNknown_City.setVisibility(View.GONE);}
                        else {
                            BookTaxiAct.HideSelectionView.setVisibility(View.INVISIBLE);
                            BookTaxiAct.UNknown_City.setVisibility(View.VISIBLE);
                            BookTaxiAct.Marker_view.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON ends parsing here, and text already set on
                    // either screen is overwritten with the not-found message.
                    e.printStackTrace();
                    Log.e("GoogleAPIError : ", e.toString());
                    if (mContext instanceof BookTaxiAct)
                        BookTaxiAct.txtSearchTitle.setText("Could not find exact location");
                    else if (mContext instanceof MonthlySubscriptionAct)
                        MonthlySubscriptionAct.mPickupAddress.setText("Could not find exact location");
                }
            } else if (mContext instanceof BookTaxiAct)
                BookTaxiAct.txtSearchTitle.setText("Could not find exact location");
        }
    }
}
