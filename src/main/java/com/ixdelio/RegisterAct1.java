/*
 * Runs the passenger sign-up screen: it validates the form and posts it to one of three endpoints,
 * chosen by the google_plus and facebook flags in SessionSave. Each request is an inner APIResult
 * class whose constructor starts a Volley_JSON call and whose getResult handles the reply. A
 * successful sign-up opens the OTP dialog, whose buttons send check_otp_activate or resend_otp; a
 * verified code stores the session through saveLogin and opens BookTaxiAct. A chosen or captured
 * photo passes through onActivityResult to ImageCompressionAsyncTask, which leaves a Base64 PNG in
 * encodedImage for the plain sign-up request.
 */
package com.ixdelio;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.ixdelio.gcm.MyGcmRegistrationService;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.GpsLocationTracker;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import com.squareup.picasso.Picasso;
import com.tune.Tune;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several names used below are not declared in this class and are inherited from MainActivity:
 * BsavedInstanceState, mDialog, filter, and helpers such as alert_view, ShowToast, validdmail,
 * getRealPathFromURI and decodeImageFile.
 */
public class RegisterAct1 extends MainActivity {
	private TextView leftIcon, txtBack, HeadTitle;
	private TextView DoneBtn, ReadtermTxt;
	private CheckBox termsChk;
	/**
	 * Sent to TermsAndConditions as the "status" extra when the terms page opens.
	 */
	private final boolean t_status = true;
	private EditText EmailEdt, MobileEdt, PasswordEdt, FirstnameEdt, LastnameEdt, ReferalEdt;
	/**
	 * Filled from the form by sign_up; email is read again by the OTP submit and resend requests,
	 * so those requests use the address typed at the last sign-up attempt.
	 */
	private String mobile, password, confrimpswd, email, Firstname, Lastname;
	private ImageView prof_img;
	/**
	 * Base64 text of the chosen photo, or the empty string when no photo is chosen or it was
	 * removed; sent as profile_image in the plain sign-up request.
	 */
	private String encodedImage = "";
	/**
	 * Written on the background thread of ImageCompressionAsyncTask and replaced by the rotated
	 * copy when the photo carries an EXIF rotation.
	 */
	private Bitmap mBitmap;
	/**
	 * File URI the camera writes into; onActivityResult reads the captured photo from here,
	 * because the result Intent carries no image when EXTRA_OUTPUT is set.
	 */
	private Uri imageUri;
	private final int RESULT_CROP = 400;
	private final static int PICK_FROM_CAMERA = 1;
	private final static int PICK_FROM_GALLERY = 2;
	private Button sign_up_button;
	private int mYear, mMonth, mDay;
	private Location LastLoc;
	private GpsLocationTracker mGpsLocationTracker;
	/**
	 * Taken from the tracker's last fix in Initialize; they stay 0 when there is no fix.
	 */
	private double mLatitude, mLongitude;
	private String ReferalNo, OnetimePswd;
	private AlertDialog OTPDialog;
	private ImageView imgInfo;
	RelativeLayout paswd_hint_view;
	private boolean Checked;
	private View viewPasswd;

	@Override
	public int setLayout() {
		return R.layout.registerlay;
	}

	@Override
	public void Initialize() {
		FontHelper.applyFont(this, findViewById(R.id.register_contain), "DroidSans.ttf");
		// Records this screen in TaxiUtil's static current-activity name and activity list.
		TaxiUtil.current_act = "RegisterAct";
		TaxiUtil.mActivitylist.add(this);
		// The camera's photo file, kept when the screen is re-created while the camera is open.
		if (BsavedInstanceState != null)
			imageUri = BsavedInstanceState.getParcelable("imageUri");
		fbLogout();
		// The location lookup is best effort: any exception from the tracker is logged and setup
		// continues, and with no last fix getCity is not started.
		try {
			mGpsLocationTracker = new GpsLocationTracker(RegisterAct1.this);
			LastLoc = mGpsLocationTracker.getLocation();
			if (LastLoc != null) {
				mLatitude = LastLoc.getLatitude();
				mLongitude = LastLoc.getLongitude();
				new getCity(mLatitude, mLongitude).execute();
			}
		} catch (Exception e) {
			Log.e("GPS Location Error", e.toString());
		}
		leftIcon = (TextView) findViewById(R.id.leftIcon);
		sign_up_button = (Button) findViewById(R.id.sign_up_button);
		paswd_hint_view = (RelativeLayout) findViewById(R.id.lay_passwrd);
		prof_img = (ImageView) findViewById(R.id.profile_img);
		txtBack = (TextView) findViewById(R.id.back_text);
		// The header shows the back text in place of the left icon, and the right header text
		// becomes a "next" button.
		leftIcon.setVisibility(View.GONE);
		txtBack.setVisibility(View.VISIBLE);
		DoneBtn = (TextView) findViewById(R.id.rightIconTxt);
		HeadTitle = (TextView) findViewById(R.id.header_titleTxt);
		DoneBtn.setText(getResources().getString(R.string.next));
		DoneBtn.setBackgroundResource(R.drawable.draw_back_bg);
		HeadTitle.setText(getResources().getString(R.string.sign_up));
		EmailEdt = (EditText) findViewById(R.id.emailEdt);
		MobileEdt = (EditText) findViewById(R.id.mobileEdt);
		PasswordEdt = (EditText) findViewById(R.id.passwordEdt);
		FirstnameEdt = (EditText) findViewById(R.id.edtFirstName);
		LastnameEdt = (EditText) findViewById(R.id.edtLastName);
		ReferalEdt = (EditText) findViewById(R.id.edtReferral);
		ReadtermTxt = (TextView) findViewById(R.id.readtermTxt1);
		termsChk = (CheckBox) findViewById(R.id.termscheck);
		imgInfo = (ImageView) findViewById(R.id.img_info1);
		viewPasswd = findViewById(R.id.view_passwd);
		final Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		// Both name fields get the inherited filter, so the same character rule applies to first
		// and last name.
		FirstnameEdt.setFilters(new InputFilter[] { filter });
		LastnameEdt.setFilters(new InputFilter[] { filter });
		// The social flags decide the form. When google_plus equals GooglePlus or facebook equals
		// facebook, ignoring case, names and email are pre-filled from TaxiUtil and the password
		// row is hidden, since those requests send an empty password. Otherwise the password row
		// shows and clearText blanks the names and email.
		if (SessionSave.getSession("google_plus", RegisterAct1.this).equalsIgnoreCase("GooglePlus") || SessionSave.getSession("facebook", RegisterAct1.this).equalsIgnoreCase("facebook")) {
			if (TaxiUtil.getFirstName() != null)
				FirstnameEdt.setText(TaxiUtil.getFirstName());
			if (TaxiUtil.getLastName() != null)
				LastnameEdt.setText(TaxiUtil.getLastName());
			if (TaxiUtil.getEmail() != null)
				EmailEdt.setText(TaxiUtil.getEmail());
			paswd_hint_view.setVisibility(View.GONE);
			PasswordEdt.setVisibility(View.GONE);
			viewPasswd.setVisibility(View.GONE);
		} else {
			paswd_hint_view.setVisibility(View.VISIBLE);
			PasswordEdt.setVisibility(View.VISIBLE);
			viewPasswd.setVisibility(View.VISIBLE);
			clearText();
		}
		// Only the preview shows the Facebook picture; encodedImage stays empty, and the facebook
		// request sends TaxiUtil.getPicture() as profile_image instead.
		if (SessionSave.getSession("facebook", RegisterAct1.this).equalsIgnoreCase("facebook")) {
			if (SessionSave.getSession("FB_PrImage", RegisterAct1.this) != null)
				if (!SessionSave.getSession("FB_PrImage", RegisterAct1.this).equalsIgnoreCase(""))
					Picasso.with(RegisterAct1.this).load(SessionSave.getSession("FB_PrImage", RegisterAct1.this)).into(prof_img);
		}
		// Clearing both flags before leaving makes the next visit to this screen start in plain
		// email sign-up mode.
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionSave.saveSession("google_plus", "", RegisterAct1.this);
				SessionSave.saveSession("facebook", "", RegisterAct1.this);
				Intent intent = new Intent(RegisterAct1.this, UserHomeAct.class);
				startActivity(intent);
				TaxiUtil.Animation(RegisterAct1.this);
				finish();
			}
		});
		prof_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage();
			}
		});
		imgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("Image Info ", "Image Info");
				alert_view(RegisterAct1.this, getResources().getString(R.string.message), getResources().getString(R.string.discount_content), getResources().getString(R.string.ok), null);
			}
		});
		// Asks the dynamic_page endpoint for the termsconditions page; ShowWebpage opens
		// TermsAndConditions with the returned content.
		ReadtermTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String url = "dynamic_page";
					JSONObject j = new JSONObject();
					j.put("pagename", "termsconditions");
					j.put("device_type", "2");
					new ShowWebpage(url, j, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The header "next" text and the bottom button both run the same sign_up.
		DoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sign_up();
			}
		});
		sign_up_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sign_up();
			}
		});
	}

	// invoke registration
	void sign_up() {
		// Reads the five fields trimmed, then picks a branch by flag, checking google_plus first,
		// so it wins when both flags are set. Each branch checks its fields in a fixed order and
		// shows only the first failure in alert_view; no request is sent until every check passes.
		try {
			Firstname = FirstnameEdt.getText().toString().trim();
			Lastname = LastnameEdt.getText().toString().trim();
			email = EmailEdt.getText().toString().trim();
			mobile = MobileEdt.getText().toString().trim();
			password = PasswordEdt.getText().toString().trim();

			if (SessionSave.getSession("google_plus", RegisterAct1.this).equalsIgnoreCase("GooglePlus")) {
				// The all-empty test comes first, so a blank form gets one general message instead
				// of the first-name message.
				if (Firstname.length() == 0 && Lastname.length() == 0 && mobile.length() == 0 && email.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_values), "" + getResources().getString(R.string.ok), "");
				} else if (Firstname.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_first_name), "" + getResources().getString(R.string.ok), "");
				} else if (Lastname.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_last_name), "" + getResources().getString(R.string.ok), "");
				} else if (mobile.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_mobile_number), "" + getResources().getString(R.string.ok), "");
				} else if (mobile.length() < 10) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter valid mobile number", "" + getResources().getString(R.string.ok), "");
				} else if (!mobile.startsWith("9") && !mobile.startsWith("8") && !mobile.startsWith("7")) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter valid mobile number", "" + getResources().getString(R.string.ok), "");
				} else if (email.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter the email id", "" + getResources().getString(R.string.ok), "");
				} else if (!validdmail(email)) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_valid_email), "" + getResources().getString(R.string.ok), "");
				} else {
					try {
						// The googleplus_connect body uses the typed names, email and mobile, an
						// empty password and devicetoken, and takes city_id from
						// TaxiUtil.mCompany_id.
						JSONObject json = new JSONObject();
						json.put("userid", TaxiUtil.getUserID());
						json.put("fname", Firstname);
						json.put("lname", Lastname);
						json.put("email", email);
						json.put("mobile", "" + mobile);
						json.put("devicetype", "1");
						json.put("city_id", TaxiUtil.mCompany_id);
						json.put("password", "");
						json.put("devicetoken", "");
						json.put("deviceid", TaxiUtil.mDevice_id);
						json.put("refered_code", "" + ReferalEdt.getText().toString().trim());
						System.out.println("google plus :" + json);
						String googleconnect_url = "googleplus_connect";
						if (json != null)
							new SocialLoginRequest(googleconnect_url, json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (SessionSave.getSession("facebook", RegisterAct1.this).equalsIgnoreCase("facebook")) {
				if (Firstname.length() == 0 && Lastname.length() == 0 && mobile.length() == 0 && email.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_values), "" + getResources().getString(R.string.ok), "");
				} else if (Firstname.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_first_name), "" + getResources().getString(R.string.ok), "");
				} else if (Lastname.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_last_name), "" + getResources().getString(R.string.ok), "");
				} else if (mobile.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_mobile_number), "" + getResources().getString(R.string.ok), "");
				} else if (mobile.length() < 10) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter valid mobile number", "" + getResources().getString(R.string.ok), "");
				} else if (!mobile.startsWith("9") && !mobile.startsWith("8") && !mobile.startsWith("7")) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter valid mobile number", "" + getResources().getString(R.string.ok), "");
				} else if (email.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter the email id", "" + getResources().getString(R.string.ok), "");
				} else if (!validdmail(email)) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_valid_email), "" + getResources().getString(R.string.ok), "");
				} else {
					try {
						// In the facebook_connect body the names and fbemail come from TaxiUtil,
						// not from the form, so edits to the name fields only affect validation
						// here; email and mobile are the typed values.
						JSONObject j = new JSONObject();
						j.put("accesstoken", TaxiUtil.getAccessTokken());
						j.put("userid", TaxiUtil.getUserID());
						j.put("fname", TaxiUtil.getFirstName());
						j.put("lname", TaxiUtil.getLastName());
						j.put("fbemail", TaxiUtil.getEmail());
						j.put("devicetoken", "");
						j.put("deviceid", TaxiUtil.mDevice_id);
						j.put("city_id", TaxiUtil.mCompany_id);
						j.put("devicetype", "1");
						j.put("password", "");
						j.put("refered_code", "" + ReferalEdt.getText().toString().trim());
						j.put("email", email);
						j.put("mobile", mobile);
						// profile_image is added only when TaxiUtil holds a picture; otherwise the
						// key is left out.
						if (TaxiUtil.getPicture() != null)
							j.put("profile_image", TaxiUtil.getPicture());
						new FbLogin("facebook_connect", j);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// The plain branch re-shows the password row before validating, because this is
				// the only branch that needs a password.
				PasswordEdt.setVisibility(View.VISIBLE);
				viewPasswd.setVisibility(View.VISIBLE);
				if (Firstname.length() == 0 && Lastname.length() == 0 && mobile.length() == 0 && email.length() == 0 && password.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_values), "" + getResources().getString(R.string.ok), "");
				} else if (Firstname.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_first_name), "" + getResources().getString(R.string.ok), "");
				} else if (Lastname.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_last_name), "" + getResources().getString(R.string.ok), "");
				} else if (mobile.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_mobile_number), "" + getResources().getString(R.string.ok), "");
				} else if (mobile.length() < 10) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter valid mobile number", "" + getResources().getString(R.string.ok), "");
				} else if (!mobile.startsWith("9") && !mobile.startsWith("8") && !mobile.startsWith("7")) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter valid mobile number", "" + getResources().getString(R.string.ok), "");
				} else if (email.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "Enter the email id", "" + getResources().getString(R.string.ok), "");
				} else if (!validdmail(email)) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_valid_email), "" + getResources().getString(R.string.ok), "");
				} else if (password.length() == 0) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.enter_the_password), "" + getResources().getString(R.string.ok), "");
				} else if (password.length() < 6) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.password_min_character), "" + getResources().getString(R.string.ok), "");
				} else if (password.length() > 32) {
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.password_max_character), "" + getResources().getString(R.string.ok), "");
				} else {
					try {
						JSONObject j = new JSONObject();
						j.put("email", email);
						j.put("phone", mobile);
						j.put("password", password);
						j.put("deviceid", TaxiUtil.mDevice_id);
						j.put("city_id", TaxiUtil.mCompany_id);
						j.put("devicetoken", "");
						j.put("devicetype", "1");
						j.put("refered_code", "" + ReferalEdt.getText().toString().trim());
						j.put("fname", "" + Firstname);
						j.put("lname", "" + Lastname);
						// An empty encodedImage sends an empty profile_image.
						j.put("profile_image", encodedImage);
						new SignUp("passenger_account_details", j);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the soft keyboard each time the screen comes to the front, including on return
		// from the camera or gallery.
		hide_keyboard(RegisterAct1.this);
	}

	private void selectImage() {
		// The click handler below matches these labels by text, so a renamed label must also be
		// changed in its equals check.
		final CharSequence[] options = { "Take Photo", "Choose from Gallery", "Remove Photo" };
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterAct1.this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Take Photo")) {
					// From API 23 the camera needs CAMERA and READ_EXTERNAL_STORAGE at run time;
					// when either is missing, checkAndRequestPermissions asks for it and returns
					// false, and no capture starts on this tap.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkAndRequestPermissions()) {

							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

							// Photos go under TaxiMobility/img on external storage. The name is
							// IMG_ plus a yyyyMMdd_HHmmss time stamp, so two captures in the same
							// second share a file name.
							File photo = new File(Environment.getExternalStorageDirectory() + "/TaxiMobility/img");

							if (!photo.exists())
								photo.mkdirs();

							String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
							File mediaFile = new File(photo.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

							imageUri = Uri.fromFile(mediaFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, PICK_FROM_CAMERA);
						}
					} else {
						// Below API 23 the permissions are granted at install time, so the same
						// capture starts without a run-time check.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						File photo = new File(Environment.getExternalStorageDirectory() + "/TaxiMobility/img");

						if (!photo.exists())
							photo.mkdirs();

						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						File mediaFile = new File(photo.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

						imageUri = Uri.fromFile(mediaFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, PICK_FROM_CAMERA);
					}

				} else if (options[item].equals("Choose from Gallery")) {
					// gallery picks use request code 0
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// The gallery needs only READ_EXTERNAL_STORAGE; when it is missing, the
						// inherited requestPermission asks for it and the picker is not opened on
						// this tap.
						if (checkPermission_phone(RegisterAct1.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, 0);
						} else {
							requestPermission(RegisterAct1.this, Manifest.permission.READ_EXTERNAL_STORAGE);
						}
					} else {
						// Below API 23 the picker uses ACTION_GET_CONTENT instead of ACTION_PICK;
						// either way, onActivityResult reads the content URI from data.
						System.gc();
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, 0);
					}

				} else if (options[item].equals("Remove Photo")) {
					// Removal clears encodedImage, so the next plain sign-up sends an empty
					// profile_image, and it clears the preview; with nothing encoded it only shows
					// a toast.
					if (!encodedImage.equalsIgnoreCase("")) {
						encodedImage = "";
						prof_img.setImageDrawable(null);
						dialog.dismiss();
					} else
						Toast.makeText(getApplication(), "Please select Photo!", Toast.LENGTH_SHORT).show();

				}
			}
		});
		builder.show();
	}

	private boolean checkAndRequestPermissions() {
		// Builds a list of only the missing permissions and requests them together under request
		// code 1. It returns true only when both are already granted.
		int camerapermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int readexternalstorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		List<String> listPermissionsNeeded = new ArrayList<String>();
		if (camerapermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}
		if (readexternalstorage != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
			return false;
		}
		return true;
	}

	// Otp Alert
	public void alertOTP(final Context mContext, String title, String message, String successMsg, String failureMsg) {
		// Reuses the forgot_popup layout: its email field becomes a number-only OTP box, the title
		// comes from title, and the two buttons take successMsg and failureMsg.
		// setCancelable(false) stops back presses and outside taps from closing the dialog.
		try {
			final Dialog OTPDialog = new Dialog(mContext, R.style.dialogwinddow);
			// Held in mDialog, which a resend reply dismisses before it opens a fresh dialog.
			mDialog = OTPDialog;
			OTPDialog.setContentView(R.layout.forgot_popup);
			TextView pop_titletxt = (TextView) OTPDialog.findViewById(R.id.f_textview);
			final EditText pop_otptxt = (EditText) OTPDialog.findViewById(R.id.forgotmail);
			Button pop_cancelbut = (Button) OTPDialog.findViewById(R.id.cancelbtn);
			Button pop_submitbut = (Button) OTPDialog.findViewById(R.id.okbtn);
			pop_otptxt.setHint(getResources().getString(R.string.enter_otp));
			pop_otptxt.setInputType(InputType.TYPE_CLASS_NUMBER);
			pop_titletxt.setText(title);
			pop_cancelbut.setText(failureMsg);
			pop_submitbut.setText(successMsg);
			OTPDialog.show();
			OTPDialog.setCancelable(false);
			pop_submitbut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty code only raises a toast; the code is otherwise sent as typed,
					// without trimming.
					if (pop_otptxt.getText().toString().length() == 0) {
						Toast.makeText(mContext, "Please Enter OTP", Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject j = new JSONObject();
							j.put("email", email);
							j.put("otp", pop_otptxt.getText().toString());
							j.put("device_id", TaxiUtil.mDevice_id);
							j.put("device_type", "1");
							j.put("devicetoken", "");
							new otpVerify("check_otp_activate", j);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// Callers label this button with resend_otp; it asks the server for a fresh code for
			// the same email with user_type P.
			pop_cancelbut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						JSONObject j = new JSONObject();
						j.put("email", email);
						j.put("user_type", "P");
						new resendOTP("resend_otp", j);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sign-up request
	private class SignUp implements APIResult {
		/**
		 * Creating the object starts the request; callers keep no reference, and the reply arrives
		 * in getResult.
		 */
		private SignUp(String url, JSONObject jsonData) {
			new Volley_JSON(RegisterAct1.this, this, jsonData, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			// On status 1 the email the server echoes in detail is stored under Email before the
			// OTP dialog opens; any other status shows the server's message.
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 1) {
						SessionSave.saveSession("Email", json.getJSONObject("detail").getString("email"), RegisterAct1.this);
						alertOTP(RegisterAct1.this, ""+getResources().getString(R.string.message), "", getResources().getString(R.string.ok), "" + getResources().getString(R.string.resend_otp));
					} else {
						alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + json.getString("message"), "" + getResources().getString(R.string.ok), "");
					}

				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class SocialLoginRequest implements APIResult {
		String message = "";
		/**
		 * Keep the request's URL and body on the object for the length of the call.
		 */
		JSONObject socialJson = null;
		String social_url = "";

		SocialLoginRequest(String url, JSONObject json) {
			socialJson = new JSONObject();
			socialJson = json;
			social_url = url;
			new Volley_JSON(RegisterAct1.this, this, json, false).execute(url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					if (json != null) {
						// Status 1 opens the OTP dialog and clears the google_plus flag, so a
						// later sign_up on this screen takes the plain branch. Every other status,
						// 2 to 5 included, shows the server message as a toast.
						if (json.getInt("status") == 1) {
							alertOTP(RegisterAct1.this, "" + getResources().getString(R.string.message), "", getResources().getString(R.string.ok), "" + getResources().getString(R.string.resend_otp));
							SessionSave.saveSession("google_plus", "", RegisterAct1.this);
						} else if (json.getInt("status") == 2) {
							ShowToast(RegisterAct1.this, "" + json.getString("message"));
						} else if (json.getInt("status") == 3) {
							ShowToast(RegisterAct1.this, "" + json.getString("message"));
						} else if (json.getInt("status") == 4) {
							ShowToast(RegisterAct1.this, "" + json.getString("message"));
						} else if (json.getInt("status") == 5) {
							ShowToast(RegisterAct1.this, "" + json.getString("message"));
						} else {
							ShowToast(RegisterAct1.this, "" + json.getString("message"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On a failed call the raw result text is shown in an alert.
				alertWindow(RegisterAct1.this, getResources().getString(R.string.alert), result, getResources().getString(R.string.ok), "");
			}

		}
	}

	// CLEAR REGISTER TEXT
	public void clearText() {
		// Clears only the names and email; the mobile, password and referral fields keep their
		// text.
		FirstnameEdt.setText("");
		LastnameEdt.setText("");
		EmailEdt.setText("");
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back text. finish() does not end this method, so both flags are still
		// cleared after the activity is finishing.
		Intent intent = new Intent(this, UserHomeAct.class);
		startActivity(intent);
		TaxiUtil.Animation(this);
		finish();
		SessionSave.saveSession("google_plus", "", RegisterAct1.this);
		SessionSave.saveSession("facebook", "", RegisterAct1.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore at the top of Initialize, so the camera's target file survives
		// re-creation while the camera app is open.
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick leaves the preview and encodedImage
		// unchanged. Gallery results pass the URI string from data, while camera results pass the
		// stored imageUri. Any exception here is swallowed.
		if (resultcode == RESULT_OK) {
			try {
				System.gc();
				switch (requestcode) {
				case 0:
					ImageCompressionAsyncTask mImageCompressionAsyncTask = new ImageCompressionAsyncTask();
					mImageCompressionAsyncTask.execute(data.getDataString());
					break;
				case PICK_FROM_CAMERA:
					try {
						ImageCompressionAsyncTask mCameraImageCompressionAsyncTask = new ImageCompressionAsyncTask();
						// The photo is decoded off the UI thread; onPostExecute shows it.
						mCameraImageCompressionAsyncTask.execute(imageUri.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Shows a modal progress dialog, decodes and encodes the image on a worker thread, then puts
	 * the bitmap in the preview. Its own mDialog field hides the inherited one, so it does not
	 * touch the OTP dialog held there.
	 */
	private class ImageCompressionAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private String imagePath;
		private int orientation;
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			View view = View.inflate(RegisterAct1.this, R.layout.progress_bar, null);
			mDialog = new Dialog(RegisterAct1.this, R.style.NewDialog);
			mDialog.setContentView(view);
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Bitmap doInBackground(final String... params) {
			try {
				// The URI string is turned into a file path first, because both decoding and
				// ExifInterface below work from a file.
				imagePath = getRealPathFromURI(params[0]);

				File file = new File(imagePath);
				mBitmap = decodeImageFile(file);
				if (mBitmap != null) {
					// Cameras often store pixels unrotated and put the turn in the EXIF
					// orientation tag. Rotating by that tag makes the preview and upload upright:
					// a 4000x3000 image tagged ROTATE_90 becomes 3000x4000. Any other tag value
					// leaves the bitmap as decoded.
					Matrix matrix = new Matrix();
					try {
						ExifInterface ei = new ExifInterface(file.getAbsolutePath());
						orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
							matrix.postRotate(180);
							mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
						} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							matrix.postRotate(90);
							mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
						} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
							matrix.postRotate(270);
							mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
						}
					} catch (IOException e) {

					}
				}
				// PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT adds
				// line breaks, and the text is about 4/3 the byte size: 3000 bytes become 4000
				// characters plus breaks.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] image = stream.toByteArray();

				// encodedImage is assigned here on the worker thread; onPostExecute only updates
				// the preview.
				encodedImage = Base64.encodeToString(image, Base64.DEFAULT);

			} catch (Exception e) {
				// doInBackground does not run on the main thread, so the error toast is posted
				// back to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						ShowToast(getApplicationContext(), "" + getResources().getString(R.string.please_select_image_from_valid_path));
					}
				});

			}

			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (mDialog.isShowing())
				mDialog.dismiss();
			prof_img.setImageBitmap(result);
		}
	}

	private class FbLogin implements APIResult {
		private String tellfrdMsg = "";
		private String email, photo, id;

		@SuppressWarnings("deprecation")
		public FbLogin(final String url, JSONObject jsonData) {
			new Volley_JSON(RegisterAct1.this, this, jsonData, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			// Status 1 opens the OTP dialog. Statuses 2 to 4 store the returned email under Email,
			// and 3 and 4 also show the server message. Status 5 shows detail.mobile as the
			// message. Any other status logs out of the Facebook SDK and shows the message.
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 1) {
						alertOTP(RegisterAct1.this, "" + getResources().getString(R.string.message), "", getResources().getString(R.string.ok), "" + getResources().getString(R.string.resend_otp));
					} else if (json.getInt("status") == 2) {
						email = json.getJSONObject("detail").getString("email");
						SessionSave.saveSession("Email", email, RegisterAct1.this);
					} else if (json.getInt("status") == 3) {
						alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + json.getString("message"), "" + getResources().getString(R.string.ok), "");
						email = json.getJSONObject("detail").getString("email");
						SessionSave.saveSession("Email", email, RegisterAct1.this);
					} else if (json.getInt("status") == 4) {
						alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + json.getString("message"), "" + getResources().getString(R.string.ok), "");
						email = json.getJSONObject("detail").getString("email");
						SessionSave.saveSession("Email", email, RegisterAct1.this);
					} else if (json.getInt("status") == 5) {
						JSONObject detail = json.getJSONObject("detail");
						alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + detail.getString("mobile"), "" + getResources().getString(R.string.ok), "");
					} else {
						// logout
						LoginManager.getInstance().logOut();
						alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + json.getString("message"), "" + getResources().getString(R.string.ok), "");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stores the signed-in passenger from the detail of a check_otp_activate reply; sign-in
	 * (LoginAct, passenger_login) gets the same reply and stores it here too.
	 */
	static void saveLogin(JSONObject json, Context context) throws JSONException {
		// Keys are written in order, and any missing key throws JSONException, so a partial detail
		// leaves the keys before it written and the rest unwritten.
		JSONObject detail = json.getJSONObject("detail");
		SessionSave.saveSession("Email", json.getJSONObject("detail").getString("email"), context);
		String tellfrdMsg = detail.getString("telltofriend_message");
		// Clears the facebook flag, so this screen later opens in plain mode.
		SessionSave.saveSession("facebook", "", context);
		SessionSave.saveSession("Email", detail.getString("email"), context);
		SessionSave.saveSession("Id", detail.getString("id"), context);
		SessionSave.saveSession("TellfrdMsg", tellfrdMsg, context);
		SessionSave.saveSession("About", json.getJSONObject("detail").getString("aboutpage_description"), context);
		SessionSave.saveSession("Currency", json.getJSONObject("detail").getString("site_currency"), context);
		SessionSave.saveSession("Currency_Rupee", json.getJSONObject("detail").getString("site_currency"), context);
		// facebook_flag receives the passenger id, the same value stored under Id.
		SessionSave.saveSession("facebook_flag", detail.getString("id"), context);
		SessionSave.saveSession("Phone", detail.getString("phone"), context);
		SessionSave.saveSession("ProfileImage", detail.getString("profile_image"), context);
		SessionSave.saveSession("MENU_PROFILE_URL", "" + detail.getString("profile_image"), context);
		SessionSave.saveSession("ProfileName", detail.getString("name"), context);
		SessionSave.saveSession("referral_code", detail.getString("referral_code"), context);
		SessionSave.saveSession("referral_amount", detail.getString("referral_amount"), context);
		SessionSave.saveSession("ShareMsg", detail.getString("tell_to_friend_subject"), context);
		SessionSave.saveSession("AdminMail", detail.getString("admin_email"), context);
		SessionSave.saveSession("customer_care_no", detail.getString("customer_care_no"), context);
		// The auth key and user type come from the nested auth_details object inside detail.
		SessionSave.saveSession("Auth_Key", json.getJSONObject("detail").getJSONObject("auth_details").getString("authKey"), context);
		SessionSave.saveSession("User_Type", json.getJSONObject("detail").getJSONObject("auth_details").getString("userType"), context);
	}

	private class otpVerify implements APIResult {
		/**
		 * Sent by the OTP dialog's submit button with the typed code and the sign-up email.
		 */
		private otpVerify(String url, JSONObject jsonData) {
			new Volley_JSON(RegisterAct1.this, this, jsonData, false).execute(url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void getResult(boolean isSuccess, String result) {
			Log.e("OTP VERIFY", "OTP response received");
			// detail is read before status is checked, so a reply without detail throws and is
			// only logged, whatever its status.
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject detail = json.getJSONObject("detail");
					// On status 1 the session is stored, a Tune registration event is recorded
					// when Tune has an instance, MyGcmRegistrationService is started and
					// BookTaxiAct opens. Tune's null errors are caught on their own, so they do
					// not stop the navigation.
					if (json.getInt("status") == 1) {
						email = detail.getString("email");
						saveLogin(json, RegisterAct1.this);
						ShowToast(RegisterAct1.this, json.getString("message"));
						try {
							if (Tune.getInstance() != null) {
								Tune mTune = Tune.getInstance();
								mTune.setUserEmail(detail.getString("email"));
								mTune.setUserName(detail.getString("name"));
								mTune.setUserId(detail.getString("id"));
								mTune.setFacebookUserId(detail.getString("id"));
								mTune.measureEvent("registration");
							}
						} catch (NullPointerException e) {
							Log.e("Tune Error", e.toString());
						}
						showLoading(RegisterAct1.this);
						startService(new Intent(RegisterAct1.this, MyGcmRegistrationService.class));
						Intent intent = new Intent(RegisterAct1.this, BookTaxiAct.class);
						startActivity(intent);
						TaxiUtil.Animation(RegisterAct1.this);

					} else if (json.getInt("status") == 2) {
						Log.e("Morgan Status 2", "morgan Status 2" + json.toString());
						ShowToast(RegisterAct1.this, json.getString("message"));
					} else if (json.getInt("status") == 3) {
						ShowToast(RegisterAct1.this, json.getString("message"));
					} else {
						alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + json.getString("message"), "" + getResources().getString(R.string.ok), "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSONException", e.toString());
				} catch (NullPointerException e) {
					Log.e("Tune Error", e.toString());
				}
			}
		}
	}

	private class resendOTP implements APIResult {

		/**
		 * Sent by the OTP dialog's second button with the sign-up email and user_type P.
		 */
		private resendOTP(String url, JSONObject jsonData) {
			new Volley_JSON(RegisterAct1.this, this, jsonData, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			Log.e("RESEND OTP", "RESEND OTP" + result.toString());
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					// detail must exist even though only status 1 reads it; without it the
					// exception is caught and the reply is ignored.
					json.getJSONObject("detail");
					if (json.getInt("status") == 1) {
						// The inherited mDialog holds the dialog alertOTP last opened; closing it
						// before alertOTP runs again keeps just one OTP dialog on screen. Statuses
						// 4 and -1 show the server message, and any other status does nothing.
						mDialog.dismiss();
						SessionSave.saveSession("Email", json.getJSONObject("detail").getString("email"), RegisterAct1.this);
						alertOTP(RegisterAct1.this, getResources().getString(R.string.message), getResources().getString(R.string.message), getResources().getString(R.string.ok), "" + getResources().getString(R.string.resend_otp));
					} else if (json.getInt("status") == 4) {
						ShowToast(RegisterAct1.this, "" + json.getString("message"));
					} else if (json.getInt("status") == -1) {
						ShowToast(RegisterAct1.this, "" + json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	// CMS Pages request
	private class ShowWebpage implements APIResult {
		/**
		 * Only the URL and body are used; the request starts at construction and the reply lands
		 * in getResult.
		 */
		public ShowWebpage(final String url, JSONObject jsonData, int flag) {
			new Volley_JSON(RegisterAct1.this, this, jsonData, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {

			try {
				if (isSuccess) {
					try {
						JSONObject json = new JSONObject(result);

						// On status 1 the page content goes in as an Intent extra, while the title
						// and t_status go in through a Bundle that putExtras merges into the same
						// Intent. Any other status shows the status value in a toast.
						if (json.getInt("status") == 1) {
							String content = json.getJSONObject("detail").getString("content");
							String Name = json.getJSONObject("detail").getString("title");
							Intent intent = new Intent(RegisterAct1.this, TermsAndConditions.class);
							Bundle bundle = new Bundle();
							intent.putExtra("content", content);
							bundle.putString("name", Name);
							bundle.putBoolean("status", t_status);
							intent.putExtras(bundle);
							startActivity(intent);

						} else {
							ShowToast(RegisterAct1.this, " Status Error : " + json.getString("status"));
						}

					} catch (Exception e) {
						ShowToast(RegisterAct1.this, " Exception Error : " + e.toString());
					}
				} else {
					// A failed call shows the raw result text in an alert.
					alert_view(RegisterAct1.this, "" + getResources().getString(R.string.message), "" + result, "" + getResources().getString(R.string.ok), "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
