/*
 * Runs the wallet top-up screen on the layout returned by setLayout. Initialize wires the views
 * and the side menu, shows the stored balance and asks the server for a fresh one. A typed amount
 * goes to onStartTransaction, which opens a Paytm payment; success is passed to AddMoney, and
 * every other outcome goes to showPaymentFailure. The balance is shared through the SessionSave
 * entry "wallet_amount": GetWalletBalance writes it, and BalanceTxt and wallet_text read it. The
 * activity joins TaxiUtil's shared activity list in Initialize and leaves it in onDestroy.
 */
package com.ixdelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelio.data.MenuSlider;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.service.Volley_JSON_No_ProgressBar;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.json.JSONObject;

import java.util.Random;

/**
 * Wallet ("QD money") screen: shows the balance (bank_name) and tops it up by the typed amount,
 * paid through Paytm. A paid top-up is reported with add_money and the receipt (QDReceipt) opens
 * with the new balance; any other Paytm outcome is shown in an alert.
 */
public class QDMoneyAct extends MainActivity {
    /**
     * The live instance, set on every Initialize; the side menu compares it with its own context
     * to highlight the wallet entry.
     */
    public static Activity mQDMoneyAct;
    /**
     * Set in Initialize from MenuSlider; the click, swipe and back-key handlers all toggle it, so
     * they rely on Initialize having run first.
     */
    private SlidingMenu menu;
    private MenuSlider menuSlider;
    private LinearLayout CancelBtn;
    private View viewHorizontalSwipeToRight;
    private TextView BalanceTxt, wallet_text;
    private EditText AmountEdt;
    private Button AddMoneyBtn;

    @Override
    public int setLayout() {
        return R.layout.qdmoneylay;
    }

    @Override
    public void Initialize() {
        mQDMoneyAct = this;
        // Records this screen in TaxiUtil's static fields, shared with any other code that reads
        // them.
        TaxiUtil.sContext = this;
        TaxiUtil.current_act = "QDMoneyAct";
        // Paired with the remove in onDestroy.
        TaxiUtil.mActivitylist.add(this);

        FontHelper.applyFont(this, findViewById(R.id.qdmoneylay_contain), "DroidSans.ttf");
        menuSlider = new MenuSlider(this, menu);
        // This assignment is the menu that the handlers below toggle.
        menu = menuSlider.slidemenu(this);
        CancelBtn = (LinearLayout) findViewById(R.id.leftIconTxt);
        wallet_text = (TextView) findViewById(R.id.wallet_amt);
        viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);
        BalanceTxt = (TextView) findViewById(R.id.txt_wallet_balance);
        AmountEdt = (EditText) findViewById(R.id.edt_amount);
        AddMoneyBtn = (Button) findViewById(R.id.btn_add_money);

        // The stored balance shows until the server's answer replaces it.
        BalanceTxt.setText(getResources().getString(R.string.rs_s) + " " + SessionSave.getSession("wallet_amount", this));
        // The request goes out in the constructor, so creating the object is the whole call; the
        // answer arrives later in getResult.
        new GetWalletBalance("bank_name");

        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.toggle();
                // Reads the stored balance at toggle time, so the text shows whatever
                // GetWalletBalance last saved, not only the value from screen start.
                wallet_text.setText(getResources().getString(R.string.rs_s) + " " +
                        SessionSave.getSession("wallet_amount", QDMoneyAct.this));
            }
        });

        viewHorizontalSwipeToRight.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                menu.toggle();
                wallet_text.setText(getResources().getString(R.string.rs_s) + " " +
                        SessionSave.getSession("wallet_amount", QDMoneyAct.this));
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns whether the detector used the event, as the base listener does, so
                // swipes still reach onSwipeRight.
                return gestureDetector.onTouchEvent(event);
            }
        });

        AddMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide_keyboard(QDMoneyAct.this);
                String amount = AmountEdt.getText().toString().trim();
                // Only an empty or all-space entry is refused; any other trimmed text goes on to
                // Paytm as typed.
                if (amount.length() == 0) {
                    alert_view(QDMoneyAct.this, "" + getResources().getString(R.string.message), "Enter the amount", "" + getResources().getString(R.string.ok), "");
                } else {
                    onStartTransaction(amount);
                }
            }
        });
    }

    /**
     * Pays the amount through Paytm, with the order parameters PaytmAct sends for a trip.
     */
    private void onStartTransaction(String amount) {
        Random r = new Random(System.currentTimeMillis());
        // The id joins the current milliseconds and a random number from 0 to 9999 with no
        // padding; for example, 123456 ms and 42 give "ORDER12345642".
        String orderId = "ORDER" + System.currentTimeMillis() + r.nextInt(10000);

        PaytmPGService Service = PaytmPGService.getProductionService();
        PaytmAct.initialize(Service, QDMoneyAct.this, orderId, amount);

        // Each callback below handles one outcome; all but onTransactionSuccess end in
        // showPaymentFailure, so the user always sees an alert on a failed payment.
        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Log.e("LOG", "UIErrorOccurred " + inErrorMessage);
                showPaymentFailure("" + inErrorMessage);
            }

            @Override
            public void onTransactionSuccess(Bundle inResponse) {
                // Paid: the backend credits the wallet.
                try {
                    JSONObject j = new JSONObject();
                    j.put("passenger_id", SessionSave.getSession("Id", QDMoneyAct.this));
                    // The amount reported is the TXNAMOUNT from Paytm's response bundle, not the
                    // text typed in AmountEdt.
                    j.put("amount", inResponse.getString("TXNAMOUNT"));
                    j.put("transaction_id", inResponse.getString("TXNID"));
                    new AddMoney("add_money", j);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                showPaymentFailure("" + inErrorMessage);
            }

            @Override
            public void networkNotAvailable() {
                showPaymentFailure("Check Internet Connection");
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Log.e("LOG", "clientAuthenticationFailed" + inErrorMessage);
                showPaymentFailure("" + inErrorMessage);
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                Log.e("LOG", "Error Loading WebPage " + iniErrorCode + inErrorMessage);
                // The code and message go only to the log; the user sees a generic retry text.
                showPaymentFailure("Please try again");
            }

            @Override
            public void onBackPressedCancelTransaction() {
                showPaymentFailure("Transaction Cancelled");
            }
        });
    }

    /**
     * Used for every failed Paytm outcome, prefixing the given text with "Payment failed: ".
     */
    private void showPaymentFailure(String message) {
        alert_view(QDMoneyAct.this, "" + getResources().getString(R.string.message), "Payment failed: " + message, "" + getResources().getString(R.string.ok), "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open side menu first.
        if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
            menu.toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removes the entry added in Initialize, so the shared list does not keep the finished
        // activity.
        TaxiUtil.mActivitylist.remove(this);
        super.onDestroy();
    }

    /**
     * Asks for the wallet balance, as the booking screen does, and shows it.
     */
    private class GetWalletBalance implements APIResult {
        public GetWalletBalance(String url) {
            try {
                JSONObject j = new JSONObject();
                j.put("passenger_id", SessionSave.getSession("Id", QDMoneyAct.this));
                // If building the JSON throws, the exception is only printed and no request is
                // sent, so the stored balance stays on screen.
                new Volley_JSON_No_ProgressBar(QDMoneyAct.this, this, j, false).execute(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject jobject = new JSONObject(result);
                    // Any status other than 1 leaves both the saved and the shown balance
                    // unchanged.
                    if (jobject.getInt("status") == 1) {
                        // Saving first means wallet_text picks up the new value on the next menu
                        // toggle.
                        SessionSave.saveSession("wallet_amount", jobject.getString("wallet_amount"), QDMoneyAct.this);
                        BalanceTxt.setText(getResources().getString(R.string.rs_s) + " " + jobject.getString("wallet_amount"));
                    }
                } else {
                    // On a failed request, the result text is shown as a toast and the balance is
                    // not changed.
                    ShowToast(QDMoneyAct.this, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a paid top-up; on status 1 the receipt opens with the new balance, which it stores.
     */
    private class AddMoney implements APIResult {
        public AddMoney(String url, JSONObject data) {
            // Like GetWalletBalance, the request is sent on construction and the answer comes back
            // through getResult.
            new Volley_JSON(QDMoneyAct.this, this, data, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        ShowToast(QDMoneyAct.this, "" + json.getString("message"));
                        Intent intent = new Intent(QDMoneyAct.this, QDReceipt.class);
                        // The receipt gets the server's new wallet balance, not the amount just
                        // paid.
                        intent.putExtra("amount", json.getString("wallet_amount"));
                        startActivity(intent);
                        TaxiUtil.Animation(QDMoneyAct.this);
                        // Finishing removes this screen, so Back from the receipt does not return
                        // to the top-up form.
                        finish();
                    } else {
                        // A status other than 1 shows the server's message and keeps the user on
                        // this screen.
                        alert_view(QDMoneyAct.this, "" + getResources().getString(R.string.message), "" + json.getString("message"), "" + getResources().getString(R.string.ok), "");
                    }
                } else {
                    // On a failed request, result holds the error text shown in the alert.
                    alert_view(QDMoneyAct.this, "" + getResources().getString(R.string.message), result, "" + getResources().getString(R.string.ok), "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
