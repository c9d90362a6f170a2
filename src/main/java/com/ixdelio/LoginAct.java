package com.ixdelio;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixdelio.gcm.MyGcmRegistrationService;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Sign-in screen, opened by the landing screen's "Sign in". Mobile number and password go to
 * passenger_login; a signed-in passenger's session is stored as the OTP step stores it and the
 * booking screen opens. "Google" and "Facebook" sign in with that account and open the sign-up form
 * in the matching social mode, prefilled from the account.
 */
public class LoginAct extends MainActivity {
    private EditText MobileEdt, PasswordEdt;
    private TextView txtBack;
    private Button SigninBtn, GoogleBtn, FacebookBtn;
    private CallbackManager callbackManager;

    @Override
    public int setLayout() {
        return R.layout.loginlay;
    }

    @Override
    public void Initialize() {
        FontHelper.applyFont(this, findViewById(R.id.login_contain), "DroidSans.ttf");
        TaxiUtil.current_act = "LoginAct";
        TaxiUtil.mActivitylist.add(this);
        txtBack = (TextView) findViewById(R.id.back_text);
        MobileEdt = (EditText) findViewById(R.id.login_mobileEdt);
        PasswordEdt = (EditText) findViewById(R.id.login_passwordEdt);
        SigninBtn = (Button) findViewById(R.id.login_btn);
        GoogleBtn = (Button) findViewById(R.id.google_login_btn);
        FacebookBtn = (Button) findViewById(R.id.fb_login_btn);

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SigninBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_in();
            }
        });

        GoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(LoginAct.this);
                if (account != null) {
                    String picture = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
                    TaxiUtil.setSocialProfile(account.getGivenName(), account.getFamilyName(), account.getEmail(),
                            account.getId(), account.getIdToken(), picture);
                    SessionSave.saveSession("facebook", "", LoginAct.this);
                    SessionSave.saveSession("google_plus", "GooglePlus", LoginAct.this);
                    SessionSave.saveSession("Register", "1", LoginAct.this);
                    openSocialSignUp();
                } else {
                    alert_view(LoginAct.this, "" + getResources().getString(R.string.message), "Google sign-in failed", "" + getResources().getString(R.string.ok), "");
                }
            }
        });

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                Profile profile = Profile.getCurrentProfile();
                String picture = "" + profile.getProfilePictureUri(200, 200);
                TaxiUtil.setSocialProfile(profile.getFirstName(), profile.getLastName(), profile.getEmail(),
                        token.getUserId(), token.getToken(), picture);
                SessionSave.saveSession("google_plus", "", LoginAct.this);
                SessionSave.saveSession("facebook", "facebook", LoginAct.this);
                SessionSave.saveSession("FB_PrImage", picture, LoginAct.this);
                SessionSave.saveSession("Register", "2", LoginAct.this);
                openSocialSignUp();
            }

            @Override
            public void onCancel() {
                ShowToast(LoginAct.this, "Facebook sign-in cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                alert_view(LoginAct.this, "" + getResources().getString(R.string.message), "" + error.getMessage(), "" + getResources().getString(R.string.ok), "");
            }
        });

        FacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(LoginAct.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    // Mobile number and password sign-in
    void sign_in() {
        String mobile = MobileEdt.getText().toString().trim();
        String password = PasswordEdt.getText().toString().trim();
        // The same mobile checks as the sign-up form.
        if (mobile.length() == 0) {
            alert_view(LoginAct.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_mobile_number), "" + getResources().getString(R.string.ok), "");
        } else if (mobile.length() < 10) {
            alert_view(LoginAct.this, "" + getResources().getString(R.string.message), "Enter valid mobile number", "" + getResources().getString(R.string.ok), "");
        } else if (password.length() == 0) {
            alert_view(LoginAct.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_password), "" + getResources().getString(R.string.ok), "");
        } else {
            try {
                JSONObject j = new JSONObject();
                j.put("phone", mobile);
                j.put("password", password);
                j.put("device_id", TaxiUtil.mDevice_id);
                // The push token MyGcmRegistrationService stored, "" before it has one.
                j.put("devicetoken", SessionSave.getSession("device_token", LoginAct.this));
                j.put("devicetype", "1");
                new SignIn("passenger_login", j);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the sign-up form in the social mode just stored in the session.
     */
    private void openSocialSignUp() {
        Intent intent = new Intent(LoginAct.this, RegisterAct1.class);
        startActivity(intent);
        TaxiUtil.Animation(LoginAct.this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, UserHomeAct.class);
        startActivity(intent);
        TaxiUtil.Animation(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        TaxiUtil.mActivitylist.remove(this);
        super.onDestroy();
    }

    private class SignIn implements APIResult {
        private SignIn(String url, JSONObject jsonData) {
            new Volley_JSON(LoginAct.this, this, jsonData, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        // The same session keys, in the same order, as RegisterAct1's OTP step
                        // (check_otp_activate) stores.
                        JSONObject detail = json.getJSONObject("detail");
                        SessionSave.saveSession("Email", detail.getString("email"), LoginAct.this);
                        String tellfrdMsg = detail.getString("telltofriend_message");
                        SessionSave.saveSession("facebook", "", LoginAct.this);
                        SessionSave.saveSession("Id", detail.getString("id"), LoginAct.this);
                        SessionSave.saveSession("TellfrdMsg", tellfrdMsg, LoginAct.this);
                        SessionSave.saveSession("About", detail.getString("aboutpage_description"), LoginAct.this);
                        SessionSave.saveSession("Currency", detail.getString("site_currency"), LoginAct.this);
                        SessionSave.saveSession("Currency_Rupee", detail.getString("site_currency"), LoginAct.this);
                        SessionSave.saveSession("facebook_flag", detail.getString("id"), LoginAct.this);
                        SessionSave.saveSession("Phone", detail.getString("phone"), LoginAct.this);
                        SessionSave.saveSession("ProfileImage", detail.getString("profile_image"), LoginAct.this);
                        SessionSave.saveSession("MENU_PROFILE_URL", "" + detail.getString("profile_image"), LoginAct.this);
                        SessionSave.saveSession("ProfileName", detail.getString("name"), LoginAct.this);
                        SessionSave.saveSession("referral_code", detail.getString("referral_code"), LoginAct.this);
                        SessionSave.saveSession("referral_amount", detail.getString("referral_amount"), LoginAct.this);
                        SessionSave.saveSession("ShareMsg", detail.getString("tell_to_friend_subject"), LoginAct.this);
                        SessionSave.saveSession("AdminMail", detail.getString("admin_email"), LoginAct.this);
                        SessionSave.saveSession("customer_care_no", detail.getString("customer_care_no"), LoginAct.this);
                        SessionSave.saveSession("Auth_Key", detail.getJSONObject("auth_details").getString("authKey"), LoginAct.this);
                        SessionSave.saveSession("User_Type", detail.getJSONObject("auth_details").getString("userType"), LoginAct.this);
                        ShowToast(LoginAct.this, json.getString("message"));
                        startService(new Intent(LoginAct.this, MyGcmRegistrationService.class));
                        Intent intent = new Intent(LoginAct.this, BookTaxiAct.class);
                        startActivity(intent);
                        TaxiUtil.Animation(LoginAct.this);
                        finish();
                    } else {
                        alert_view(LoginAct.this, "" + getResources().getString(R.string.message), "" + json.getString("message"), "" + getResources().getString(R.string.ok), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException", e.toString());
                }
            } else {
                alert_view(LoginAct.this, "" + getResources().getString(R.string.message), "" + result, "" + getResources().getString(R.string.ok), "");
            }
        }
    }
}
