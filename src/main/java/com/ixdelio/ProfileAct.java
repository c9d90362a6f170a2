/*
 * Shows and edits the signed-in passenger's account screen: name, email, mobile, profile picture,
 * and links to password change, emergency contacts and logout. Initialize first fills the fields
 * from session values, then asks the server for the profile through GetProfile. GetProfile writes
 * the reply back into the session and posts message 0 to mHandler, which starts DownloadImageTask
 * to fetch the picture and record it in downImage. A gallery or camera pick returns through
 * onActivityResult to ImageCompressionAsyncTask, which rotates the bitmap per EXIF and
 * Base64-encodes it into encodedImage. Save compares the fields and picture with the session and
 * downImage, then sends EditProfile with encodedImage.
 */
package com.ixdelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.gcm.MyGcmRegistrationService;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.ImageUtils;
import com.ixdelio.util.RoundImageSlide;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split between widget fields and session values; the f_ fields hold the last
 * server profile, and downImage holds the picture last loaded from the server or saved, which the
 * Save click uses to detect an unchanged image.
 */
public class ProfileAct extends MainActivity{
	
	/** Initialize the xml Element **/
	 String convertMD5_Value;
	/**
	 * Stays empty until a picked image has been processed, so a save without a new picture sends
	 * an empty profile_image.
	 */
	private String encodedImage="";
	/**
	 * Set in Initialize and cleared in onDestroy only while it still points at this instance.
	 */
	public static ProfileAct mProfile=null;
	private String f_Firstname, f_Lastname, f_Email, f_Password,  f_Salutation,
	f_Picture, f_Mobile, f_login_from;
	/**
	 * Written on the background thread by ImageCompressionAsyncTask and handed to onPostExecute as
	 * its result; it keeps the previous picture if a later decode fails before assignment.
	 */
	private Bitmap mBitmap;
	/**
	 * Camera output file URI, set just before the capture intent starts and read back in
	 * onActivityResult request code 1; it survives re-creation through onSaveInstanceState.
	 */
	private Uri imageUri;
	private ImageView call_icon;
	private LinearLayout SlideImg;
	private Dialog dialog;
	private TextView CancelTxt,HeadTitle,EmailEdt,MobileEdt,EditName,SaveImg,wallettext;
	private TextView txtPassProfileName;
	private String Firstname,Lastname,Password,Mobile,Email,Salutation;
	private ImageView ProfileImg;
	private Button LogoutBtn;
	private LinearLayout Emergencyview, Change_pswrd;
	private RelativeLayout lay_passwrd;
	EditText txtProfileName;
	private View viewHorizontalSwipeToRight;
	/**
	 * Compared by reference, not by pixels, in the Save click, so only the very same Bitmap object
	 * counts as an unchanged picture.
	 */
	private Bitmap downImage;
	private RoundImageSlide imgProfile;
	private MenuSlider menuSlider;
	private SlidingMenu menu;
	private DisplayImageOptions options;
	private TaxiUtil mUtil;
	TextView back_text;


	/**
	 * Layout resource the base activity inflates for this screen.
	 */
	@Override
	public int setLayout() {
		return R.layout.profilelay;
	}

	/** Initialize the widget **/ 
	@SuppressLint("NewApi") 
	@Override
	public void Initialize() {
		// Static handles let other classes reach the live profile screen and a context; onDestroy
		// clears them only if they still refer to this instance.
		mProfile = ProfileAct.this;
		TaxiUtil.sContext = ProfileAct.this;
		// The camera's photo file, kept when the screen is re-created while the camera is open.
		if (BsavedInstanceState != null)
			imageUri = BsavedInstanceState.getParcelable("imageUri");
		TaxiUtil.current_act = "ProfileAct";
		FontHelper.applyFont(this, findViewById(R.id.profile_contain), "DroidSans.ttf");
		mUtil = new TaxiUtil(ProfileAct.this);

		// Makes sure the Taxi/Send folder exists on external storage; the mkdirs result is not
		// checked.
		File photo = new File(Environment.getExternalStorageDirectory() + 
				"/Taxi/Send");
		if (!photo.exists()) 
		{
			photo.mkdirs();
		}
		// Registered in the shared activity list; onDestroy removes it again.
		TaxiUtil.mActivitylist.add(ProfileAct.this);

		/** Initialize the menuSlider **/
		menuSlider= new MenuSlider(ProfileAct.this,menu);
		// The sliding menu must be assigned here, before the swipe, header and ClickMethod
		// handlers toggle it.
		menu=menuSlider.slidemenu(ProfileAct.this);

		// The header's right text view is reused as the Save button.
		SaveImg = (TextView)findViewById(R.id.rightIconTxt);
		SaveImg.setVisibility(View.VISIBLE);
		call_icon = (ImageView)findViewById(R.id.call_icon);
		call_icon.setVisibility(View.GONE);
		SlideImg =(LinearLayout)findViewById(R.id.leftIconTxt);
		CancelTxt = (TextView)findViewById(R.id.leftIcon);
		HeadTitle = (TextView)findViewById(R.id.header_titleTxt);

		HeadTitle.setText(getResources().getString(R.string.myacc));
		SaveImg.setBackgroundResource(R.drawable.back_green_to_white);
		SaveImg.setText(getResources().getString(R.string.save));
		SaveImg.setTextColor(getResources().getColor(R.color.grayblack));  
		/** Initialize the Linear Layout and text view, edit text **/
		Change_pswrd = (LinearLayout)findViewById(R.id.chg_pswrd);
		Emergencyview=(LinearLayout)findViewById(R.id.Emergeny_view);
		EditName = (TextView)findViewById(R.id.edit_name);
		ProfileImg=(ImageView)findViewById(R.id.profile_img);
		EmailEdt=(TextView)findViewById(R.id.emailText);
		wallettext=(TextView)findViewById(R.id.wallet_amt);
		MobileEdt=(TextView)findViewById(R.id.mobileText2);
		LogoutBtn=(Button)findViewById(R.id.logoutBtn);
		lay_passwrd = (RelativeLayout) findViewById(R.id.lay_passwrd);
		txtProfileName = (EditText)findViewById(R.id.txt_profile_name);
		txtPassProfileName = (TextView)findViewById(R.id.txt_driver_profile_name);
		imgProfile = (RoundImageSlide)findViewById(R.id.dash_image);

		viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);
		// A right swipe on this strip opens or closes the side menu and refreshes the wallet label
		// from the session wallet_amount.
		viewHorizontalSwipeToRight.setOnTouchListener(new OnSwipeTouchListener(ProfileAct.this) {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Every touch on the strip goes to the gesture detector, whose result decides
				// whether the event is consumed.
				return gestureDetector.onTouchEvent(motionEvent);
			}
			@Override
			public void onSwipeRight() {
				menu.toggle();
				wallettext.setText(getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount", ProfileAct.this));
			}


		});
        /*[] txt profile name restrict */
		txtProfileName.setFilters(new InputFilter[]{filter});
		/*[]edit name enable after extend plus button */

		EditName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The name field becomes editable only after the edit control is tapped; the
				// background change marks it as being edited.
				txtProfileName.setBackgroundResource(R.drawable.draw_edit_bg);
				txtProfileName.setClickable(true);
				txtProfileName.setFocusableInTouchMode(true);
				txtProfileName.setEnabled(true);
				txtProfileName.setFocusable(true);
			}
		});
		call_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CallCustomerCare(ProfileAct.this);
			}
		});

		/**[] passsword label click for change password **/
		lay_passwrd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The password row and the change-password link both open ChangepassAct.
				Intent intent = new Intent(ProfileAct.this, ChangepassAct.class);
				startActivity(intent);	
			}

		});
		//Provide Functionality for Change password.
		
		Change_pswrd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileAct.this,ChangepassAct.class);
				startActivity(intent);	
			}
		});
		/**[] Click for Emergency contact **/
		Emergencyview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileAct.this,EmergencyAct.class));
				TaxiUtil.Animation(ProfileAct.this);
			}
		});

        /*[] profile image */
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null) 
		.showImageForEmptyUri(null) 
		.showImageOnFail(null) 
		.resetViewBeforeLoading(false) 
		.delayBeforeLoading(1000) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler())
		.build();

		// The shared ImageLoader is initialised with the options above: a one second delay before
		// loading, memory and disk caching, RGB_565 bitmaps and exact stretched scaling.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ProfileAct.this)
		.defaultDisplayImageOptions(options)
		.build();
		ImageLoader.getInstance().init(config);
        /*[] profile call via server*/
		try {
			// Without a connection no request is sent; an alert is shown and the fields keep the
			// session values set below.
			if(TaxiUtil.isOnline(ProfileAct.this)){
				JSONObject j = new JSONObject();
				j.put("userid",SessionSave.getSession("Id", ProfileAct.this));
				// The reply arrives later in GetProfile.getResult, after the session-based fill
				// below, and overwrites the session and the name field.
				new GetProfile("passenger_profile", j); // Getting Profile from Server
			}else{
				alert_view(ProfileAct.this, "" + getResources().getString(R.string.message),
						"" + getResources().getString(R.string.check_internet_connection),
						"" + getResources().getString(R.string.ok), "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fields are filled at once from the session so the screen is not blank while the
		// profile request is pending.
		MobileEdt.setText(""+ SessionSave.getSession("Phone", ProfileAct.this));
		EmailEdt.setText("" + SessionSave.getSession("Email", ProfileAct.this));
		txtProfileName.setText("" + SessionSave.getSession("ProfileName", ProfileAct.this));
		txtPassProfileName.setText(""+ SessionSave.getSession("ProfileName", ProfileAct.this));
		/**[] Click slideImg, Save and Profile Image **/
		SlideImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
				wallettext.setText(getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount", ProfileAct.this));
				txtPassProfileName.setText(""+ SessionSave.getSession("ProfileName", ProfileAct.this));

			}
		});

		// Save either reports no changes, or validates name and email and sends the edit request;
		// any exception is only logged.
		SaveImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Firstname=txtProfileName.getText().toString().trim();
					Email=EmailEdt.getText().toString().trim();
					Mobile=MobileEdt.getText().toString().trim();
					Drawable drawable = ProfileImg.getDrawable();
					Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);

					// Text is compared with the session after trimming and ignoring case, so
					// changing "abc" to "ABC" still counts as no change; the picture counts as
					// unchanged only when the drawable's bitmap is the same object as downImage.
					if(Mobile.equalsIgnoreCase(SessionSave.getSession("Phone", ProfileAct.this)) &&
							Firstname.equalsIgnoreCase(SessionSave.getSession("ProfileName", ProfileAct.this)) &&
							Email.equalsIgnoreCase(SessionSave.getSession("Email", ProfileAct.this))
							&& bitmap == downImage )
					{
						alert_view(ProfileAct.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.no_changes), "" + getResources().getString(R.string.ok), "");
					}
					else if(validations(ValidateAction.isValidFirstname,ProfileAct.this,Firstname) && 
							validations(ValidateAction.isValidMail,ProfileAct.this,Email))
					{
						if(validations(ValidateAction.isValueNULL, ProfileAct.this, Mobile))
						{
							// The payload carries an empty password and the current encodedImage,
							// which is empty unless a new picture has been processed.
							JSONObject j = new JSONObject();
							j.put("passenger_id", SessionSave.getSession("Id", ProfileAct.this));
							j.put("email", Email);
							j.put("phone", Mobile);
							j.put("firstname", Firstname);
							j.put("password", "");
							j.put("profile_image", encodedImage);
							new EditProfile(j);
						}
						else
						{
							JSONObject j = new JSONObject();
							j.put("passenger_id", SessionSave.getSession("Id", ProfileAct.this));
							j.put("email", Email);
							j.put("phone", Mobile);
							j.put("firstname", Firstname);
							j.put("password", "");
							j.put("profile_image", encodedImage);
							new EditProfile(j);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		/**[] Click for Profile image to choose from Gallery or Camera **/
		ProfileImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The negative button opens the gallery with request code 0 and the positive
					// button opens the camera with request code 1; onActivityResult routes on
					// these codes.
					new AlertDialog.Builder(ProfileAct.this).setMessage("" + getResources().getString(R.string.choose_an_image)).
					setTitle("" + getResources().getString(R.string.profile_image))
					.setCancelable(true).setNegativeButton(""+ getResources().getString(R.string.gallery), 

							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// From Android 6 on, the storage permission is checked at run time; if
							// it is missing, only the permission request is made and the picker
							// does not open on this tap.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								dialog.cancel();
								if (checkPermission_phone(ProfileAct.this,android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
									Intent intent = new Intent(Intent.ACTION_PICK);
									intent.setType("image/*");
									startActivityForResult(intent, 0); 
								} else {
									requestPermission(ProfileAct.this,android.Manifest.permission.READ_EXTERNAL_STORAGE);
								}
							} else {
								dialog.cancel();
								// Before Android 6, ACTION_GET_CONTENT with an image type is used
								// instead of ACTION_PICK.
								System.gc();
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, 0);    
							}
						}
					}).setPositiveButton(""+ getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.cancel();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

								// The camera permission is needed before the capture intent can be
								// launched; otherwise only the permission request is made.
								if (checkPermission_phone(ProfileAct.this,android.Manifest.permission.CAMERA)) {
									Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
									File photo = new File(Environment.getExternalStorageDirectory() + "/TaxiMobility/img");
									if (!photo.exists()) 
										photo.mkdirs();
									// File name is IMG_ plus a yyyyMMdd_HHmmss timestamp plus
									// .jpg, so two captures within the same second would share a
									// name.
									String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
									File mediaFile = new File(photo.getPath() + File.separator +"IMG_" + timeStamp + ".jpg");
									// The URI is kept in a field because the camera writes to
									// EXTRA_OUTPUT, and onActivityResult reads the photo from
									// imageUri rather than from the returned intent.
									imageUri =  Uri.fromFile(mediaFile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
									startActivityForResult(intent, 1); 
								} else {
									requestPermission(ProfileAct.this,android.Manifest.permission.CAMERA);
								}

							} else {


								Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								File photo = new File(Environment.getExternalStorageDirectory() + "/TaxiMobility/img");
								if (!photo.exists()) 
									photo.mkdirs();
								String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
								File mediaFile = new File(photo.getPath() + File.separator +"IMG_" + timeStamp + ".jpg");
								imageUri =  Uri.fromFile(mediaFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
								startActivityForResult(intent, 1); 

							}
						}
					}).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		/**[] Allows buttonListener for the LogoutBtn **/
		LogoutBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** When click on Logout **/
				logout();
			}
		});
	}
	
	/**
	 * Back does not just finish this screen; it brings BookTaxiAct to the front with CLEAR_TOP and
	 * NEW_TASK and plays the shared transition.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(ProfileAct.this, BookTaxiAct.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP));
		TaxiUtil.Animation(ProfileAct.this);
	}
	
	/**
	 * Turns a picked image URI into an upright bitmap and a Base64 string, with a non-cancellable
	 * progress dialog shown for the whole run.
	 */
	private class ImageCompressionAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private String imagePath;
		private int orientation;
		private Dialog mDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			View view = View.inflate(ProfileAct.this, R.layout.progress_bar, null);
			mDialog = new Dialog(ProfileAct.this, R.style.NewDialog);
			mDialog.setContentView(view);
			mDialog.setCancelable(false);
			mDialog.show();
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// The URI string from the gallery or camera is turned into a file path by the base
				// activity's helper, and the file is decoded from that path.
				imagePath = getRealPathFromURI(params[0]);
				File file = new File(imagePath);
				mBitmap = decodeImageFile(file);
				if (mBitmap != null) {
					Matrix matrix = new Matrix();
					try {
						ExifInterface ei = new ExifInterface(file.getAbsolutePath());
						// Only the 90, 180 and 270 degree EXIF orientations are applied; any other
						// value, or an unreadable EXIF block (the empty IOException catch), leaves
						// the bitmap as decoded.
						orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
							matrix.postRotate(180);
							// The filter flag smooths the rotated pixels; the new bitmap replaces
							// mBitmap.
							mBitmap = Bitmap.createBitmap(mBitmap,0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
						}
						else if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
							matrix.postRotate(90);
							mBitmap = Bitmap.createBitmap(mBitmap,0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
						}
						else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
							matrix.postRotate(270);
							mBitmap = Bitmap.createBitmap(mBitmap,0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
						}
					}catch (IOException e) {
					}
				}
				// If decoding produced null, compress throws, and the catch below shows a toast
				// through runOnUiThread because this code runs off the UI thread.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect on the output.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] image = stream.toByteArray();
				// Base64.DEFAULT inserts line breaks into the output. The string
				// is sent as profile_image on the next save.
				encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
			}catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowToast(getApplicationContext(), ""+getResources().getString(R.string.please_select_image_from_valid_path));
					}
				});
			}
			// Returns mBitmap, which after a failure may be null or may still hold the previous
			// picture.
			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is shown in both the large image and the
			// round menu image.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			ProfileImg.setImageBitmap(result);
			imgProfile.setImageBitmap(result);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in Initialize, so a camera result can still find its file after
		// the activity is re-created.
		outState.putParcelable("imageUri", imageUri);
	}

	/** Implement the onActivityResult method **/
	@Override
	protected void onActivityResult(final int requestcode, 
			final int resultcode,
			final Intent data) 
	{
		// Only RESULT_OK is handled; a cancelled pick or capture leaves encodedImage and the
		// images as they were.
		if (resultcode == Activity.RESULT_OK)
		{
			try {
				// Only a hint to the collector before another large bitmap is decoded.
				System.gc();
				switch (requestcode)
				{
				case 0:
					try {
						// The gallery result carries the image URI in the returned intent's data
						// string.
						new ImageCompressionAsyncTask().execute(data.getDataString());
					} catch (Exception e) {
						e.printStackTrace();

					}
					break;
				case 1:
					try {
						// The photo is decoded off the UI thread; onPostExecute shows it.
						new ImageCompressionAsyncTask().execute(imageUri.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}    
		}
	}
	/*Clicks to switch between one activity to another activity */
	public void ClickMethod(View v)
	{
		// Side-menu handler, dispatched on the tapped view id; most entries start the target
		// screen and finish this one.
		switch(v.getId())
		{
		case R.id.menu_me:
		{
			menu.toggle();
			break;
		}

		case R.id.menu_gettaxi:
		{
			// When the session Request_Status equals "2", the ride entries open OnGoingTripClass
			// instead of their own screen.
			if(SessionSave.getSession("Request_Status", ProfileAct.this).equalsIgnoreCase("2")){
				Intent intent=new Intent(ProfileAct.this,OnGoingTripClass.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent=new Intent(ProfileAct.this,BookTaxiAct.class);
				startActivity(intent);
				finish();
			}
			break;
		}
		case R.id.menu_monthlyBooking:
		{

			// showLoading is called before the session check, so it runs on both branches.
			showLoading(ProfileAct.this);
			if(SessionSave.getSession("Request_Status", ProfileAct.this).equalsIgnoreCase("2")){
				Intent intent=new Intent(ProfileAct.this,OnGoingTripClass.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent=new Intent(ProfileAct.this,MonthlySubscriptionAct.class);
				startActivity(intent);
				finish();
			}
			break;
		}

		case R.id.menu_fare:
		{
			Intent intent=new Intent(ProfileAct.this,RateCardAct.class);
			startActivity(intent);
			finish();
			break;
		}

		case R.id.menu_history:
		{
			Intent intent=new Intent(ProfileAct.this,TripHistoryAct.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.menu_qd_money:
		{
			Intent intent=new Intent(ProfileAct.this,QDMoneyAct.class);
			startActivity(intent);
			finish();

			break;
		}
		case R.id.menu_invite_people:
		{
			Intent intent1 = new Intent(ProfileAct.this,InvitePeopleAct.class);
			// The transition override is called before startActivity, ahead of the new screen
			// starting.
			overridePendingTransition(0, 0);
			startActivity(intent1);
			finish();
			break;
		}
		case R.id.menu_call_support:
		{
			Intent intent=new Intent(ProfileAct.this,CallAndReportissue.class);
			startActivity(intent);
			finish();


			break;
		}
		case R.id.menu_about:
		{
			Intent intent=new Intent(ProfileAct.this,AboutAct.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.menu_logout:
		{
			// The menu closes first, then the base activity's logout(Context) overload runs; any
			// exception from it is ignored.
			menu.toggle();
			try {
				logout(ProfileAct.this);
			} catch (Exception e) {

			}
			break;
		}
		}
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the side menu when it is open and reports the key as handled; otherwise the
		// default key handling decides.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
			menu.toggle();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// The static handles are cleared before super.onDestroy so other classes stop reaching
		// this instance.
		TaxiUtil.mActivitylist.remove(ProfileAct.this);
		// A newer profile screen may already hold the static handles.
		if (mProfile == ProfileAct.this) mProfile = null;
		if (TaxiUtil.sContext == ProfileAct.this) TaxiUtil.sContext = null;
		super.onDestroy();
	}
	/**
	 * Stores the lowercase hex MD5 of the text's default-charset bytes in convertMD5_Value, which
	 * Chngepwd.getResult later saves; on failure the field keeps its old value.
	 */
	public void convertMD5(String text)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(text.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces three hex digits and substring(1,3) keeps the last two,
				// so byte 0x0A gives "10a" and then "0a", keeping the leading zero.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
			}
			convertMD5_Value = sb.toString();
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
	/** Show Alert popup when we clicks Logout button **/
	public void logout() {
		try {
			// Uses the mDialog field rather than a local, so the button handlers below dismiss
			// whichever dialog that field holds when they run.
			View view = View.inflate(ProfileAct.this, R.layout.alertimage_popup, null);
			mDialog = new Dialog(ProfileAct.this, R.style.dialogwinddow);
			mDialog.setContentView(view);
			mDialog.setCancelable(false);
			mDialog.show();
			FontHelper.applyFont(ProfileAct.this, mDialog.findViewById(R.id.alert_id), "DroidSans.ttf");
			TextView tital_txt = (TextView) mDialog.findViewById(R.id.title_text);
			TextView msg_txt = (TextView) mDialog.findViewById(R.id.message_text);
			Button ok = (Button) mDialog.findViewById(R.id.button_success);
			Button canceal = (Button) mDialog.findViewById(R.id.button_failure);
			tital_txt.setText("" + getResources().getString(R.string.message));
			// While Request_Status is non-empty, OK is hidden and the cancel button, labelled OK,
			// only closes the notice, so logout cannot go ahead.
			if (!SessionSave.getSession("Request_Status", ProfileAct.this).equalsIgnoreCase("")) {
				ok.setVisibility(View.GONE);
				msg_txt.setText(""+ getResources().getString(R.string.bookedtaxi));
				canceal.setText("OK");
			}else {
				ok.setVisibility(View.VISIBLE);
				msg_txt.setText(""+ getResources().getString(R.string.confirmlogout));
				canceal.setText(""+ getResources().getString(R.string.no));
			}
			ok.setText(""+ getResources().getString(R.string.ok));
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/** Calling of SessionSave.getSession method call to get the user id **/
					try {
						// The dialog is dismissed first; the push and ride-update services are
						// stopped before the logout request and the Facebook logout.
						mDialog.dismiss();
						JSONObject j  = new JSONObject();
						j.put("id", SessionSave.getSession("Id", ProfileAct.this));
						stopService(new Intent(ProfileAct.this, MyGcmRegistrationService.class));
						stopService(new Intent(ProfileAct.this, GetRideUpdate.class));
						new TaxiUtil.Logout("passenger_logout", ProfileAct.this, j);
						fbLogout();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			canceal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Sends a password change request and reports the server message, closing the passed dialog
	 * only on status "1".
	 */
	class Chngepwd implements APIResult {
		/** Initialize the initial variable **/
		private Dialog dialog;
		public Chngepwd(Dialog dialog, String old_pwdTxt, String new_pwdTxt) {
			/** Send the change password request **/
			try {
				this.dialog = dialog;
				JSONObject j = new JSONObject();
				j.put("id", SessionSave.getSession("Id", ProfileAct.this));
				// The new password is sent as both new_password and confirm_password.
				j.put("new_password", new_pwdTxt);
				j.put("confirm_password", new_pwdTxt);
				// The old password is the one the user typed.
				j.put("old_password", old_pwdTxt);
				new Volley_JSON(ProfileAct.this,this, j, false).execute("chg_password_passenger");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**if it is true, it pass the result **/
		@SuppressWarnings("unused")
		public void getResult(boolean isSuccess, String result) {
			try {
				if(isSuccess)
				{
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("message");
					String status = obj.getString("status");
					// The stored value is saved whenever the response parses, before the status is
					// checked, and comes from the last convertMD5 call.
					SessionSave.saveSession("encrypt_password", ""+convertMD5_Value, ProfileAct.this);
					if(status.equals("1")){
						dialog.cancel();
					}
					alert_view(ProfileAct.this, "" + getResources().getString(R.string.message), msg, "" + getResources().getString(R.string.ok), "");
				}else{
					// On a failed call the raw result string itself is shown as the alert message.
					alert_view(ProfileAct.this, "" + getResources().getString(R.string.message), result, "" + getResources().getString(R.string.ok), "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends the edited profile to edit_passenger_profile and applies the reply.
	 */
	private class EditProfile implements APIResult {
		/** Send the edited profile to the server **/
		public EditProfile(JSONObject data){
			new Volley_JSON(ProfileAct.this,this, data, false).execute("edit_passenger_profile");
		}
		/**if it is true, it pass the result **/
		@SuppressWarnings("unused")
		@Override
		public void getResult(boolean isSuccess, String result) {
			try {
				if(isSuccess)
				{
					JSONObject json = new JSONObject(result);
					Log.e("Edit Profile", "Edit Profile"+json.toString());
					// On status 1, a fresh ProfileAct is started without finishing this one, then
					// the session name and picture URL are updated and the alert is shown here.
					if(json.getInt("status") == 1)
					{
						try {

							Intent home = new Intent(ProfileAct.this, ProfileAct.class);
							startActivity(home);
							TaxiUtil.Animation(ProfileAct.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						SessionSave.saveSession("ProfileName", ""+json.getString("firstname"), ProfileAct.this);
						// An empty profile_image in the reply keeps the previously stored menu
						// picture URL.
						if(!json.getString("profile_image").equalsIgnoreCase(""))
						{
							SessionSave.saveSession("MENU_PROFILE_URL", ""+json.getString("profile_image"), ProfileAct.this);
						}
						Drawable drawable = ProfileImg.getDrawable();
						// The current drawable becomes the new baseline, so an immediate second
						// save sees an unchanged picture.
						downImage = ImageUtils.drawableToBitmap(drawable);
						alert_view(ProfileAct.this, "" + getResources().getString(R.string.message), json.getString("message"), "" + getResources().getString(R.string.ok), "");

					}else
					{
						alert_view(ProfileAct.this, "" + getResources().getString(R.string.message), json.getString("message"), "" + getResources().getString(R.string.ok), "");

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches an image from a URL string and shows it in the given view and the round menu image.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				// A plain URL stream with no caching; any failure is logged and yields a null
				// bitmap.
				InputStream in = new URL(urldisplay).openStream();
				// decodeStream returns null for data it cannot decode, which onPostExecute treats
				// the same as a failed download.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			System.out.println("f_Picture "+result);
			// A null result leaves both images and downImage unchanged.
			if(result != null)
			{
				bmImage.setImageBitmap(result);
				imgProfile.setImageBitmap(result);
				// Recording the downloaded bitmap lets the Save click treat an untouched picture
				// as unchanged.
				downImage = result;
			}

		}
	}
	//Handling the profile details from server
private class GetProfile implements APIResult {
	/**
	 * The first argument is the API method name passed to Volley_JSON.execute.
	 */
	public GetProfile(String string, JSONObject data) {
		new Volley_JSON(ProfileAct.this,this, data, false).execute(string);
	}
	@SuppressWarnings("unused")
	@Override
	public void getResult(boolean isSuccess, String result) {
		if(isSuccess)
		{
			try {
				JSONObject json = new JSONObject(result);
				// Only status 1 is applied; any other status is ignored, and a missing key throws
				// a JSONException that skips the remaining updates.
				if(json.getInt("status") == 1)
				{
					JSONObject data = json.getJSONObject("detail");			
					f_Firstname = data.getString("name");	
					f_Lastname = data.getString("lastname");
					f_Email = data.getString("email");
					f_Picture = data.getString("profile_image");
					f_Mobile = data.getString("phone");
					f_login_from = data.getString("login_from");
				    SessionSave.saveSession("Email", f_Email, ProfileAct.this);
					SessionSave.saveSession("Phone", f_Mobile, ProfileAct.this);
					SessionSave.saveSession("ProfileName", f_Firstname, ProfileAct.this);
					SessionSave.saveSession("FName", f_Firstname, ProfileAct.this);
					// The ""+ prefix stores the text "null" if the picture value is null.
					SessionSave.saveSession("MENU_PROFILE_URL", ""+f_Picture, ProfileAct.this);
					SessionSave.saveSession("referral_code", ""+data.getString("referral_code"), ProfileAct.this);
					txtProfileName.setText(f_Firstname);
					// Message 0 hands the picture download to mHandler, which starts
					// DownloadImageTask from its handleMessage.
					mHandler.sendEmptyMessage(0);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
	/**
	 * Created with the no-argument constructor while the activity is built, so it uses that
	 * thread's looper and handleMessage runs there.
	 */
	Handler mHandler = new Handler(){
	public void handleMessage(Message msg) {
		switch (msg.what) 
		{
		case 0:
			String imgpath=""+f_Picture;
			// An empty picture URL skips the download and keeps whatever image the view already
			// shows.
			if(!f_Picture.equals("")){
			new DownloadImageTask(ProfileImg).execute(imgpath);
			}
			break;
		}
	};
	};
}
