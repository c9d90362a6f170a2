/*
 * Lets a signed-in passenger change the password. Initialize registers the screen in
 * TaxiUtil.mActivitylist, binds the three fields and wires Back and Submit. Submit trims the
 * fields and checks them in a fixed order, showing the first alert that applies. Only input that
 * passes every check reaches ChangePassword, which builds the JSON body and posts it through
 * Volley_JSON. The reply comes back to its getResult, which toasts and closes the screen on status
 * "1" and shows an alert otherwise. onDestroy takes the screen back out of the shared list.
 */
package com.ixdelio;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONObject;

/**
 * Change-password screen, opened from the profile: old, new and confirmed password, sent as
 * chg_password_passenger. The server's message is shown; on status "1" the screen closes.
 */
public class ChangepassAct extends MainActivity {
    private EditText OldPswdEdt, NewPswdEdt, ConfirmPswdEdt;
    private TextView BackTxt;
    private Button SubmitBtn;

    @Override
    public int setLayout() {
        return R.layout.changepasslay;
    }

    @Override
    public void Initialize() {
        // Registered in the shared screen list, which alertView_with_activity searches for a live
        // screen to show alerts on; onDestroy removes this entry again.
        TaxiUtil.mActivitylist.add(this);
        FontHelper.applyFont(this, findViewById(R.id.changepass_contain), "DroidSans.ttf");
        BackTxt = (TextView) findViewById(R.id.back_text);
        OldPswdEdt = (EditText) findViewById(R.id.edt_old_password);
        NewPswdEdt = (EditText) findViewById(R.id.edt_new_password);
        ConfirmPswdEdt = (EditText) findViewById(R.id.edt_confirm_password);
        SubmitBtn = (Button) findViewById(R.id.btn_change_password);

        BackTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without reading the fields, so nothing is sent.
                finish();
                TaxiUtil.Animation(ChangepassAct.this);
            }
        });

        SubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any alert or request, because each branch below
                // ends in a dialog or a request.
                hide_keyboard(ChangepassAct.this);
                // All three values are trimmed, so leading or trailing spaces never count toward
                // the length limits or the match check.
                String old_pwd = OldPswdEdt.getText().toString().trim();
                String new_pwd = NewPswdEdt.getText().toString().trim();
                String confirm_pwd = ConfirmPswdEdt.getText().toString().trim();
                // The same length limits as the sign-up form.
                if (old_pwd.length() == 0) {
                    alert_view(ChangepassAct.this, "" + getResources().getString(R.string.message), "Enter the old password", "" + getResources().getString(R.string.ok), "");
                } else if (new_pwd.length() == 0) {
                    alert_view(ChangepassAct.this, "" + getResources().getString(R.string.message), "Enter the new password", "" + getResources().getString(R.string.ok), "");
                } else if (new_pwd.length() < 6) {
                    // Reached when the new password has 1 to 5 characters, e.g. "abc12"; a
                    // password of 6 to 32 characters passes both length checks.
                    alert_view(ChangepassAct.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.password_min_character), "" + getResources().getString(R.string.ok), "");
                } else if (new_pwd.length() > 32) {
                    alert_view(ChangepassAct.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.password_max_character), "" + getResources().getString(R.string.ok), "");
                } else if (!new_pwd.equals(confirm_pwd)) {
                    // The comparison runs on trimmed text, so "secret1 " typed in the confirm
                    // field matches "secret1".
                    alert_view(ChangepassAct.this, "" + getResources().getString(R.string.message), "New password and confirm password do not match", "" + getResources().getString(R.string.ok), "");
                } else {
                    // The confirm text is not passed on: at this point it equals the new password,
                    // which ChangePassword sends in both fields.
                    new ChangePassword("chg_password_passenger", old_pwd, new_pwd);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        TaxiUtil.mActivitylist.remove(this);
        super.onDestroy();
    }

    /**
     * Sends the request in the form ProfileAct's Chngepwd builds: id, new_password, confirm_password
     * (the new password again) and old_password.
     */
    private class ChangePassword implements APIResult {
        public ChangePassword(String url, String old_pwd, String new_pwd) {
            try {
                JSONObject j = new JSONObject();
                // The passenger id comes from the session saved at sign-in.
                j.put("id", SessionSave.getSession("Id", ChangepassAct.this));
                j.put("new_password", new_pwd);
                // confirm_password carries new_pwd, which Submit has already checked against the
                // confirm field.
                j.put("confirm_password", new_pwd);
                j.put("old_password", old_pwd);
                // The constructor itself starts the request, and the reply is delivered to this
                // object's getResult.
                new Volley_JSON(ChangepassAct.this, this, j, false).execute(url);
            } catch (Exception e) {
                // If building the body fails, the error is only printed and no request goes out.
                e.printStackTrace();
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                // When isSuccess is false, result holds the failure text, which the else branch
                // shows unchanged.
                if (isSuccess) {
                    JSONObject obj = new JSONObject(result);
                    String msg = obj.getString("message");
                    // getString turns a numeric status into text, so a status of 1 sent as a
                    // number also matches "1".
                    if (obj.getString("status").equals("1")) {
                        // A toast outlives the screen, which closes on success.
                        ShowToast(ChangepassAct.this, msg);
                        finish();
                        TaxiUtil.Animation(ChangepassAct.this);
                    } else {
                        // Any other status shows the server's message in an alert and keeps the
                        // form open for another try.
                        alert_view(ChangepassAct.this, "" + getResources().getString(R.string.message), msg, "" + getResources().getString(R.string.ok), "");
                    }
                } else {
                    alert_view(ChangepassAct.this, "" + getResources().getString(R.string.message), result, "" + getResources().getString(R.string.ok), "");
                }
            } catch (Exception e) {
                // A reply that is not JSON, or lacks message or status, ends here and nothing is
                // shown.
                e.printStackTrace();
            }
        }
    }
}
