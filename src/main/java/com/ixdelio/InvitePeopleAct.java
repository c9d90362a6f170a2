/*
 * Builds the invite-friends screen: it fills the header, the referral amount and the referral code
 * from session values. It then wires SMS, email, WhatsApp, Twitter and Facebook buttons, each of
 * which sends the stored "ShareMsg" text through an intent or the Facebook share dialog. Facebook
 * sharing runs through pendingAction: performPublish stores the requested action, and
 * handlePendingAction clears it before running postStatusUpdate. A ProfileTracker re-runs that
 * handler whenever the profile changes. The share callback only fires because onActivityResult
 * forwards results to callbackManager. Static handles and the shared activity list are set in
 * Initialize and released in onDestroy, while ClickMethod routes sliding-menu taps to other
 * screens.
 */
package com.ixdelio;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import com.tune.Tune;

import java.util.List;

public class InvitePeopleAct extends MainActivity {
    /**
     * Static handle to the most recently initialised instance; onDestroy clears it only if it
     * still points at this one.
     */
    public static InvitePeopleAct mInvitePeople;
    private TextView CancelTxt, HeadTitle, txtFriedEarn, txtReferralCode, wallettext;
    private LinearLayout SlideImg, Fb_share, Tw_share, SmsView, EmailView, WhatsppView;
    private View viewHorizontalSwipeToRight;
    private SlidingMenu menu;
    private MenuSlider menuSlider;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private ProfileTracker profileTracker;
    /**
     * Result of ShareDialog.canShow for link content, computed once in Initialize. When true,
     * performPublish proceeds even without an access token, and postStatusUpdate uses the dialog
     * rather than ShareApi.
     */
    private boolean canPresentShareDialog;
    TextView back_text;

    /**
     * Facebook actions that can wait for a profile change. Only POST_STATUS_UPDATE leads to any
     * work in handlePendingAction.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    private ImageView call_icon;
    @Override
    public int setLayout() {
        return R.layout.inviteactlay;
    }

    private final boolean t_status = false ;


    /***********
     * Facebook
     *************/

    private final String PENDING_ACTION_BUNDLE_KEY = "com.ixdelio:PendingAction";
    /**
     * Saved by name in onSaveInstanceState and restored with valueOf in Initialize, so a queued
     * action survives the activity being recreated.
     */
    private PendingAction pendingAction = PendingAction.NONE;


    @Override
    public void Initialize() {
        // Restores the queued Facebook action before the SDK objects below are built, so the
        // profile tracker can still run it later.
        if (BsavedInstanceState != null) {
            String name = BsavedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
        // The SDK is initialised before CallbackManager and ShareDialog are created. The dialog's
        // callback is registered on the same callbackManager that onActivityResult feeds, which is
        // what makes shareCallback fire.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback( callbackManager,shareCallback);
        // Whenever the Facebook profile changes, for example after a login, any queued action is
        // run. onDestroy stops this tracker.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
                handlePendingAction();
            }
        };
        canPresentShareDialog = ShareDialog.canShow(
                ShareLinkContent.class);
        // Shared handles read elsewhere; onDestroy releases each of them only if it still refers
        // to this instance.
        mInvitePeople = this;
        TaxiUtil.sContext = this;
        TaxiUtil.current_act = "InvitePeopleAct";
        FontHelper.applyFont(InvitePeopleAct.this,
                findViewById(R.id.profile_contain), "DroidSans.ttf");

        getWalletAmount(this);

        // Registered in the shared activity list for as long as the screen lives; onDestroy
        // removes it.
        TaxiUtil.mActivitylist.add(this);
        menuSlider = new MenuSlider(this, menu);
        // menu is assigned only here, from slidemenu; the menu.toggle calls in the listeners and
        // in ClickMethod rely on this having run first.
        menu = menuSlider.slidemenu(this);
        CancelTxt = (TextView) findViewById(R.id.leftIcon);

        CancelTxt.setVisibility(View.VISIBLE);
        call_icon = (ImageView)findViewById(R.id.call_icon);
        call_icon.setVisibility(View.VISIBLE);

        back_text = (TextView)findViewById(R.id.back_text);
        back_text.setVisibility(View.GONE);

        HeadTitle = (TextView) findViewById(R.id.header_titleTxt);
        HeadTitle.setText(getResources().getString(R.string.menu_invite_friend));
        SlideImg = (LinearLayout) findViewById(R.id.leftIconTxt);

        wallettext = (TextView) findViewById(R.id.wallet_amt);

        Fb_share = (LinearLayout) findViewById(R.id.fb_view);
        Tw_share = (LinearLayout) findViewById(R.id.twitter_view);

        txtFriedEarn = (TextView) findViewById(R.id.referral_amount);
        txtReferralCode = (TextView) findViewById(R.id.referral_code);

        SmsView = (LinearLayout) findViewById(R.id.sms_view);
        EmailView = (LinearLayout) findViewById(R.id.gmail_view);
        WhatsppView = (LinearLayout) findViewById(R.id.whatsapp_view);

        // The label is the localized prefix, one space, then the stored amount; a stored amount of
        // 50 gives the prefix followed by " 50".
        txtFriedEarn.setText(getResources().getString(R.string.refer_page)+" "+ SessionSave.getSession("referral_amount", this));
        txtReferralCode.setText(""+SessionSave.getSession("referral_code", this));
        viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);

        // A right swipe on this strip opens or closes the sliding menu and refreshes the wallet
        // label from the stored wallet amount, as the menu icon does.
        viewHorizontalSwipeToRight.setOnTouchListener(new OnSwipeTouchListener(this){

            @Override
            public void onSwipeRight() {
                menu.toggle();
                wallettext.setText(getResources().getString(R.string.rs_s) +" "+ SessionSave.getSession("wallet_amount", InvitePeopleAct.this));
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is handed to the gesture detector, and its result decides whether
                // the event is consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });


        SmsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //send sms
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android 6.0 on, SEND_SMS must be granted at run time. Without it the
                    // permission is requested and nothing is sent on this tap, so the user has to
                    // tap again once it is granted.
                    if (MainActivity.checkPermission_phone(InvitePeopleAct.this, android.Manifest.permission.SEND_SMS)) {
                        try {
                            String number = "";
                            Intent n = new Intent(Intent.ACTION_VIEW);
                            // An "sms:" URI with an empty address opens the SMS app's compose
                            // screen, with the share text prefilled under the "sms_body" extra.
                            n.setData(Uri.parse("sms:"));
                            n.putExtra("address", number);
                            n.putExtra("sms_body",""+SessionSave.getSession("ShareMsg", InvitePeopleAct.this));
                            startActivity(n);
                        }
                        catch (android.content.ActivityNotFoundException ex) {
                            // A missing SMS handler is only logged on this path, with no message
                            // shown to the user.
                            Log.d("ClassNotFoundException",ex.toString());
                        }

                    }
                    else
                    {
                        requestPermission(InvitePeopleAct.this, android.Manifest.permission.SEND_SMS);
                    }
                }
                else {
                    try{
                        String number = "";
                        // API 19 introduced the default SMS app. The plain-text send intent is
                        // pinned to it when one is set; otherwise the system chooses a handler.
                        if(Build.VERSION.SDK_INT==19) {
                            String defaultSmsPackageName =  Telephony.Sms.getDefaultSmsPackage(InvitePeopleAct.this);
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, ""+SessionSave.getSession("ShareMsg", InvitePeopleAct.this));
                            if (defaultSmsPackageName != null)
                            {
                                sendIntent.setPackage(defaultSmsPackageName);
                            }
                            startActivity(sendIntent);

                        } else {
                        Uri uriSMSURI = Uri.parse("tel:" + number);
                        Intent intentSMS = new Intent(Intent.ACTION_VIEW, uriSMSURI);
                        intentSMS.putExtra("sms_body", "" + SessionSave.getSession("ShareMsg", InvitePeopleAct.this));
                        intentSMS.setType("vnd.android-dir/mms-sms");
                        startActivity(intentSMS);
                        }
                    }
                    catch (ActivityNotFoundException anfe){
                        // Shown when no activity can take the SMS intent on the pre-6.0 paths.
                        Toast.makeText(getApplication(), "Default SMS app not Found" , Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        /**
         * Email
         */

        EmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // ACTION_SENDTO with a "mailto:" URI restricts handlers to mail apps. The
                    // share message becomes the body, and a fixed subject is added.
                    Intent intentGmail = new Intent(Intent.ACTION_SENDTO);
                    intentGmail.setType("text/plain");
                    intentGmail.putExtra(Intent.EXTRA_SUBJECT, "Zuver Share");
                    intentGmail.putExtra(Intent.EXTRA_TEXT, "" + SessionSave.getSession("ShareMsg", InvitePeopleAct.this));
                    intentGmail.setData(Uri.parse("mailto:"));
                    intentGmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentGmail);
                } catch (ActivityNotFoundException anfe) {
                    // Shown when no installed app can handle the mailto intent.
                    Toast.makeText(getApplication(), "Default Email app not found" , Toast.LENGTH_SHORT).show();
                }
            }
        });




       /**
       * whatsapp
      */

        WhatsppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("text/plain");
                String text="" + SessionSave.getSession("ShareMsg", InvitePeopleAct.this);
                // The intent is pinned to the WhatsApp package. resolveActivity returns null when
                // that package is not installed, in which case an alert is shown and nothing is
                // started.
                waIntent.setPackage("com.whatsapp");
                if (waIntent.resolveActivity(getPackageManager()) != null) {
                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(waIntent, "Share with"));
                } else {
                    alert_view(InvitePeopleAct.this, "Message", "WhatsApp not Installed in this device", "OK", "");
                }
            }
        });


		/**
		 * Facebook Share
		 */

        Fb_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through performPublish, which queues POST_STATUS_UPDATE and runs it
                // straight away.
                onClickPostStatusUpdate();
            }
        });


		/**
		 * Twitter Share
		 */
        Tw_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share text in the Twitter app, or its store listing when the app is
                // absent.
                initShareIntentTwi("com.twitter.android");
            }
        });

        SlideImg.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                menu.toggle();

                wallettext.setText(getResources().getString(R.string.rs_s) + " " + SessionSave.getSession("wallet_amount", InvitePeopleAct.this));

            }

        });


		/**
		 * Call support
		 */
        call_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallCustomerCare(InvitePeopleAct.this);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app-event activation on resume, paired with deactivateApp in onPause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the enum name, for example "POST_STATUS_UPDATE", which Initialize reads back with
        // valueOf.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share dialog's registered shareCallback receive success,
        // cancel or error.
        callbackManager.onActivityResult(
                requestCode,
                resultCode,
                data);
    }

    /**
     * Pause
     */
    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaxiUtil.mActivitylist.remove(this);
        // A newer Invite screen may already hold the static handles.
        if (mInvitePeople == this) mInvitePeople = null;
        if (TaxiUtil.sContext == this) TaxiUtil.sContext = null;
        // Stops profile tracking so the tracker no longer calls handlePendingAction for a
        // destroyed screen.
        profileTracker.stopTracking();
    }
    /**
     * Builds a plain-text send intent and lists every activity that can take it. It targets the
     * first one whose package name starts with the Twitter app package. When none matches, it
     * shows a toast and opens the store listing with ACTION_VIEW.
     */
    public void initShareIntentTwi(String type){
        boolean found = false;
        String review = ""+SessionSave.getSession("ShareMsg",InvitePeopleAct.this);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,review);
        share.setType("text/plain");

        //Find the Twitter App
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

        // Records an "invite" event with Tune. A NullPointerException from tracking is only
        // logged, so sharing carries on.
        try {
            if (Tune.getInstance() != null) {
                Tune tune = Tune.getInstance();
                tune.setUserId(SessionSave.getSession("Id", InvitePeopleAct.this));
                tune.setTwitterUserId("twitter");
                tune.measureEvent("invite");
            }
        } catch (NullPointerException e) {
            Log.e("Tune Error", e.toString());

        }

        // setClassName pins the exact matching activity, so startActivity goes straight to it
        // without a chooser; break keeps the first match.
        for(ResolveInfo resolveInfo: resInfo){
            if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                share.setClassName(
                        resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                found=true;
                break;
            }
        }
        if(!found){
            Toast.makeText(this,"Twitter app isn't found", Toast.LENGTH_LONG).show();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android"));
            startActivity(i);
        }else{
            startActivity(share);
        }
    }

    /***********
     * Facebook sharing
     ****************/

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        // Receives results from both the share dialog and ShareApi. Cancels and successes are only
        // logged, while errors are also shown to the user.
        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
            String title = getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("HelloFacebook", "Success!");
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
            }
        }

        // Shows a simple dialog with a single OK button that just dismisses it.
        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(InvitePeopleAct.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();

        }
    };
    private void onClickPostStatusUpdate() {
        // Passes canPresentShareDialog as allowNoToken, so without an access token the post goes
        // ahead only when the dialog can be shown.
        performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
    }

    private void postStatusUpdate() {

        // Package.toString() gives "package <name>" followed by any spec details. For "package
        // com.ixdelio", splitting on spaces gives ["package", "com.ixdelio"], so index 1
        // holds the package name used for the store link.
        Class clazz = getClass();
        Package pack = clazz.getPackage();
        String[] packarr = pack.toString().split(" ");

        Profile profile = Profile.getCurrentProfile();

        // The link content takes its title from ShareMsg and its description from TellfrdMsg, and
        // its URL is the store page for the package name at packarr[1].
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle("" + SessionSave.getSession("ShareMsg", InvitePeopleAct.this))
                .setContentDescription(
                        SessionSave.getSession("TellfrdMsg", InvitePeopleAct.this))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + packarr[1]))
                .build();

        // There are three paths. The dialog is used when it can be shown. Otherwise ShareApi posts
        // directly, but only with a current profile and the publish_actions permission. Failing
        // both, POST_STATUS_UPDATE is queued again so that the profile tracker retries after the
        // next profile change.
        if (canPresentShareDialog) {
            shareDialog.show(linkContent);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only for a current token whose granted permissions include "publish_actions"; false
        // when there is no token at all.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Does nothing when there is no token and allowNoToken is false. Otherwise it queues the
     * action, runs it at once and then records an invite event.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null || allowNoToken) {
            pendingAction = action;
            handlePendingAction();

            try {

                if (Tune.getInstance() != null) {
                    Tune tune = Tune.getInstance();

                    tune.setUserId(SessionSave.getSession("Id", InvitePeopleAct.this));

                    // The Tune Facebook user id is the token's user id, or the fixed label
                    // "Facebook Share" when sharing proceeds without a token.
                    if (accessToken != null) {
                        tune.setFacebookUserId(accessToken.getUserId());
                    } else {
                        tune.setFacebookUserId("Facebook Share");
                    }
                    tune.setGoogleUserId("googleUserId");
                    tune.setTwitterUserId("twitterUserId");
                    tune.measureEvent("invite");
                }
            } catch (NullPointerException e) {
                Log.e("Tune Error", e.toString());
            }

        }
    }

    private void handlePendingAction() {
        // The action is read and reset before the switch so that it runs only once.
        // postStatusUpdate can set it again when it cannot share yet.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            // POST_PHOTO can be restored from saved state, but it leads to no work here.
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
        }
    }




    /**
     * Handles sliding-menu taps. Each navigation starts the target screen and finishes this one,
     * so it does not remain on the back stack. The invite entry only closes the menu, because this
     * is that screen.
     */
    public void ClickMethod(View v) {
        switch (v.getId()) {
            case R.id.menu_me:
                Intent i = new Intent(this, ProfileAct.class);
                startActivity(i);
                finish();
                break;

            case R.id.menu_gettaxi:

                // A Request_Status of "2" sends the user to the ongoing-trip screen instead of
                // booking; the monthly-booking entry makes the same check.
                if (SessionSave.getSession("Request_Status", InvitePeopleAct.this).equalsIgnoreCase("2")) {
                    Intent io = new Intent(this, OnGoingTripClass.class);
                    startActivity(io);
                    finish();
                } else {
                    Intent io = new Intent(this, BookTaxiAct.class);
                    startActivity(io);
                    finish();
                }

                break;

            case R.id.menu_monthlyBooking:

                showLoading(InvitePeopleAct.this);
                if (SessionSave.getSession("Request_Status", InvitePeopleAct.this).equalsIgnoreCase("2")) {
                    Intent iO = new Intent(this, OnGoingTripClass.class);
                    startActivity(iO);
                    finish();
                } else {
                    Intent iO = new Intent(this, MonthlySubscriptionAct.class);
                    startActivity(iO);
                    finish();
                }

                break;

            case R.id.menu_fare:
                Intent extIntent = new Intent(this, RateCardAct.class);
                startActivity(extIntent);
                finish();
                break;

            case R.id.menu_history:
                Intent mIntent = new Intent(this, TripHistoryAct.class);
                startActivity(mIntent);
                finish();
                break;


            case R.id.menu_qd_money:
                Intent hlp = new Intent(this, QDMoneyAct.class);
                startActivity(hlp);
                finish();

                break;

            case R.id.menu_invite_people:

                menu.toggle();
                break;

            case R.id.menu_call_support:
                Intent callY = new Intent(this, CallAndReportissue.class);
                startActivity(callY);
                finish();
                break;

            case R.id.menu_about:
                Intent newmIntent = new Intent(this, AboutAct.class);
                startActivity(newmIntent);
                finish();
                break;

            case R.id.menu_logout:
                menu.toggle();
                // The menu is closed first. Any exception from logout is printed and swallowed, so
                // the tap never crashes the screen.
                try {
                    logout(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

    }

}
