/*
 * Shows the receipt after a wallet top-up. It saves the intent's "amount" to the session as
 * wallet_amount, shows it as "Rs. " plus that amount, and sends the user to BookTaxiAct when OK is
 * tapped.
 */
package com.ixdelio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdelio.data.MenuSlider;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

public class QDReceipt extends MainActivity {

    /**
     * Static reference to the most recently initialized instance, set at the start of Initialize.
     */
    public static Activity mQDReceipt;
    TextView leftIcon, txtAmount, txtOK;
    String array[] = {"state", "hdfc"};
    TextView headertxt;
    TextView back_text;
    private SlidingMenu menu;
    private MenuSlider menuSlider;

    @Override
    public int setLayout() {
        return R.layout.lay_qd_receipt;
    }

    @Override
    public void Initialize() {

        mQDReceipt = this;

        FontHelper.applyFont(this, findViewById(R.id.qdmoney_contains),
                "DroidSans.ttf");
        // menu is still null here. The slider's result is assigned to menu only on the next line.
        menuSlider = new MenuSlider(this, menu);
        menu = menuSlider.slidemenu(this);

        // current_act is set to the same text as the netbanking screen's name, not to this class's
        // name.
        TaxiUtil.current_act = "QDPayNetbankingAct";

        headertxt = (TextView) findViewById(R.id.header_titleTxt);
        headertxt.setText(getResources().getString(R.string.thank_you));
        txtAmount = (TextView) findViewById(R.id.txt_amount);
        txtOK = (TextView) findViewById(R.id.sr_btn_submit_rating);

        // If the extra is missing, getAmt is null. It is saved as null, and the concatenation
        // shows "Rs. null".
        String getAmt = getIntent().getStringExtra("amount");
        SessionSave.saveSession("wallet_amount", getAmt, this);
        txtAmount.setText("Rs. " + getAmt);

        leftIcon = (TextView) findViewById(R.id.leftIcon);
        leftIcon.setVisibility(View.GONE);

        txtOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens BookTaxiAct without finishing this receipt, so Back can return to it.
                startActivity(new Intent(QDReceipt.this, BookTaxiAct.class));
                TaxiUtil.Animation(QDReceipt.this);

            }
        });

    }
}
