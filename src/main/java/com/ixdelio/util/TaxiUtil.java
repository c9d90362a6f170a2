package com.ixdelio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixdelio.UserHomeAct;
import com.ixdelio.data.ContactData;
import com.ixdelio.data.DriverData;
import com.ixdelio.data.EmergContactData;
import com.ixdelio.data.FavouriteData;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.Volley_JSON;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static state shared by the screens (cities, lists, the open screens), the settings for the
 * server addresses, and small helpers.
 */
public class TaxiUtil {

    /**
     * Settings, read at start from System properties; tests may assign the fields. MAIN_URL is the
     * backend base (ends with "/", endpoint names are appended). GOOGLE_API_URL stands for the
     * scheme and host "https://maps.googleapis.com", GOOGLE_MAPS_URL for "https://maps.google.com".
     */
    public static String MAIN_URL = System.getProperty("ixdelio.main_url", "http://127.0.0.1:8089/api/");
    public static String GOOGLE_API_URL = System.getProperty("ixdelio.google_api_url", "https://maps.googleapis.com");
    public static String GOOGLE_MAPS_URL = System.getProperty("ixdelio.google_maps_url", "https://maps.google.com");

    /** The cities the service runs in. */
    public static String[] Valid_City = {"Mumbai", "Mira Bhayandar", "Thane", "Navi Mumbai", "Bengaluru", "Pune"};

    /** Pickup and drop-off city. */
    public static String City = "";
    public static String D_City = "";
    /** Last pickup address text, to restore the pickup field. */
    public static String pAddress = "";
    /** City id sent at sign-up. */
    public static String mCompany_id = "";
    public static String mDevice_id = "";
    public static Context sContext;
    /** Tag of the current screen. */
    public static String current_act = "";

    /** The open screens; each adds itself when created and removes itself when destroyed. */
    public static List<Activity> mActivitylist = new ArrayList<Activity>();
    /** Place suggestions in row order. */
    public static List<String> resultList = new ArrayList<String>();
    public static List<FavouriteData> mFavouritelist = new ArrayList<FavouriteData>();
    public static List<DriverData> mDriverdata = new ArrayList<DriverData>();
    public static List<EmergContactData> mEmergList = new ArrayList<EmergContactData>();
    public static List<ContactData> mContactData = new ArrayList<ContactData>();
    /** Contact suggestions in row order. */
    public static List<ContactData> suggestions = new ArrayList<ContactData>();
    public static List<HashMap<String, String>> bookinglist = new ArrayList<HashMap<String, String>>();

    private static String promoCode = "";
    private static String pickUpLocation = "";
    private static String billSummaryMessage = "";

    /** Profile handed over by a social sign-in; null until one happens. */
    private static String firstName;
    private static String lastName;
    private static String email;
    private static String userID;
    private static String accessTokken;
    private static String picture;

    private Context mContext;

    public TaxiUtil(Context context) {
        this.mContext = context;
    }

    /** Screen change animation, called right after startActivity or finish. */
    public static void Animation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static boolean isOnline(Context context) {
        return NetworkStatus.isOnline(context);
    }

    public static void setPromoCode(String code) {
        promoCode = code;
    }

    public static String getPromoCode() {
        return promoCode;
    }

    public static void setPickUpLocation(String location) {
        pickUpLocation = location;
    }

    public static String getPickUpLocation() {
        return pickUpLocation;
    }

    public static void setBillSummaryMessage(String message) {
        billSummaryMessage = message;
    }

    public static String getBillSummaryMessage() {
        return billSummaryMessage;
    }

    /** Called by the sign-in screen after a social sign-in, before it opens the sign-up form. */
    public static void setSocialProfile(String _firstName, String _lastName, String _email, String _userId,
                                        String _accessToken, String _picture) {
        firstName = _firstName;
        lastName = _lastName;
        email = _email;
        userID = _userId;
        accessTokken = _accessToken;
        picture = _picture;
    }

    public static String getFirstName() {
        return firstName;
    }

    public static String getLastName() {
        return lastName;
    }

    public static String getEmail() {
        return email;
    }

    public static String getUserID() {
        return userID;
    }

    public static String getAccessTokken() {
        return accessTokken;
    }

    public static String getPicture() {
        return picture;
    }

    /**
     * Sends the logout request. On status 1 it clears the session and the shared trip state,
     * closes the open screens and opens the landing screen; otherwise it shows the message. The
     * caller stops the services.
     */
    public static class Logout implements APIResult {
        private Context mContext;

        public Logout(String url, Context context, JSONObject data) {
            mContext = context;
            new Volley_JSON(context, this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        SessionSave.clearSession(mContext);
                        City = "";
                        D_City = "";
                        pAddress = "";
                        promoCode = "";
                        pickUpLocation = "";
                        billSummaryMessage = "";
                        setSocialProfile(null, null, null, null, null, null);
                        resultList.clear();
                        mFavouritelist.clear();
                        mDriverdata.clear();
                        mEmergList.clear();
                        bookinglist.clear();
                        Intent intent = new Intent(mContext, UserHomeAct.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                        for (Activity activity : new ArrayList<Activity>(mActivitylist)) {
                            activity.finish();
                        }
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                            Animation((Activity) mContext);
                        }
                    } else {
                        Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
