/*
 * Postpones the filtering an AutoCompleteTextView starts on each text change until typing pauses,
 * by queuing each request on a Handler and cancelling the one before it. An optional progress bar
 * shows while a request waits and hides when results arrive, swapped against a clear-text view
 * whose tap empties MonthlySubscriptionAct's shared text field.
 */
package com.ixdelio.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelio.MonthlySubscriptionAct;

@SuppressLint("DefaultLocale")
public class DelayAutoCompleteText extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;
    private TextView mClearText;

    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
    private ProgressBar mLoadingIndicator;

    // Runs the actual filtering once the delay has passed
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the parent's filtering directly, so the delayed request is not sent back
            // through the override below and queued again.
            DelayAutoCompleteText.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * When a progress bar is given, mClearTxt must be non-null too, since both visibility swaps
     * check only the bar.
     */
    public void setLoadingIndicator(ProgressBar progressBar,TextView mClearTxt) {
        mLoadingIndicator = progressBar;
        mClearText=mClearTxt;
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {

        mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if(mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            mClearText.setVisibility(View.GONE);
        }
        // Restart the delay on every change so only the last input is filtered
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // With the 750 ms default, three letters typed 200 ms apart queue three messages and
        // remove the first two, so one filter runs 750 ms after the last letter.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if(mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
            mClearText.setVisibility(View.VISIBLE);
        }
        // mClearText is used here without a null check, so setLoadingIndicator must run before any
        // filter completes; each completion sets a new listener in place of the old one.
        mClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthlySubscriptionAct.mAutoCompleteTxt.setText("");
            }
        });
        super.onFilterComplete(count);
    }

}
