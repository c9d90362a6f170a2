package com.ixdelio;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixdelio.util.FontHelper;
import com.ixdelio.util.TaxiUtil;

/**
 * Shows a text page from the server (terms and conditions, cancellation policy): the "name" extra
 * as the title and the "content" extra, which is HTML, as the text. Back closes it.
 */
public class TermsAndConditions extends MainActivity {
    private TextView HeadTitle, BackTxt, ContentTxt;

    @Override
    public int setLayout() {
        return R.layout.termslay;
    }

    @Override
    public void Initialize() {
        FontHelper.applyFont(this, findViewById(R.id.terms_contain), "DroidSans.ttf");
        HeadTitle = (TextView) findViewById(R.id.header_titleTxt);
        BackTxt = (TextView) findViewById(R.id.back_text);
        ContentTxt = (TextView) findViewById(R.id.terms_content);

        String name = getIntent().getStringExtra("name");
        String content = getIntent().getStringExtra("content");
        if (name != null)
            HeadTitle.setText(name);
        if (content != null)
            ContentTxt.setText(Html.fromHtml(content));
        // Links in the page open in the browser.
        ContentTxt.setMovementMethod(LinkMovementMethod.getInstance());

        BackTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                TaxiUtil.Animation(TermsAndConditions.this);
            }
        });
    }
}
