package com.ixdelio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.ixdelio.util.Address_s;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.NetworkStatus;
import com.ixdelio.util.RoundImageSlide;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import com.squareup.picasso.Picasso;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookTaxiAct extends MainActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

	@Override
	public void onClick(View v) {

	}


	public Polygon drawCircle(LatLng center, int radius) {
		// Clearing removes every overlay on the shared map, including driver markers, so only the
		// circle is left afterwards.
		map.clear();
		// generate circle points
		List<LatLng> points = new ArrayList<LatLng>();

		int totalPonts = 30;// number of vector points to draw circle

		int i = 0;
		while (i < totalPonts) {
			// Points are spaced 2π/30 radians (12 degrees) apart; the polygon closes itself back
			// to the first point, so no 31st point is added.
			points.add(getPoint(center, radius, i * 2 * Math.PI / totalPonts));
			i++;
		}

		return map.addPolygon(new PolygonOptions().addAll(points).strokeWidth(2).strokeColor(0x700A420B));
	}

	/**
	 * Flat-earth approximation: the east/north offsets in metres are turned into degrees. With
	 * radius 1000 at latitude 0 and angle 0, longitude grows by about 0.009 degrees; at latitude
	 * 60 the cosine is 0.5, so it grows by about 0.018.
	 */
	private LatLng getPoint(LatLng center, int radious, double angle) {
		int EARTH_RADIUS = 6371000;
		double east = radious * Math.cos(angle);
		double north = radious * Math.sin(angle);

		double cLat = center.latitude;
		double cLng = center.longitude;

		// The east-west scale shrinks with cos(latitude) and nears zero at the poles, where the
		// longitude offset grows without bound.
		double latRadius = EARTH_RADIUS * Math.cos(cLat / 180 * Math.PI);
		double newLat = cLat + (north / EARTH_RADIUS) / Math.PI * 180;
		double newLng = cLng + (east / latRadius) / Math.PI * 180;

		return new LatLng(newLat, newLng);
	}

	public static BookTaxiAct bookTaxiActivity;
	public static BookTaxiAct mTag;
	private static GoogleMap map;
	public static Marker m;

	public static TextView txtSearchTitle;
	public float Zoom = 15;

	public GoogleApiClient mGoogleApiClient;
	
	private RoundImageSlide imgProfile;
	private TextView txtPassProfileName;

	public static boolean isPickup = true;


	private static double driverAroundMiles = 0;

	// handler
	private Handler mHandler = new Handler();
	/**
	 * The run reads P_latitude and P_longitude when it fires, not when it is posted. get() waits
	 * for the Address_s result before run returns, on the thread that created mHandler.
	 */
	private final Runnable confirmClickRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				new Address_s(BookTaxiAct.this, new LatLng(P_latitude, P_longitude)).execute().get();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private Dialog gps_alert;

	public void gps(View v) {
		// Shown only with GPS on, and any open GPS alert is dismissed first.
		if (isGpsEnabled(this)) {
			GPS_ALERT(this, true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkPermission_phone(BookTaxiAct.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (mLastLocation == null || mLastLocation.getLatitude() == 0) {
						mLastLocation = getLastKnownLoaction(true);
						if (mLastLocation != null) {
							P_latitude = mLastLocation.getLatitude();
							P_longitude = mLastLocation.getLongitude();
						}
					} else {
						P_latitude = mLastLocation.getLatitude();
						P_longitude = mLastLocation.getLongitude();
					}
					try {
						// A latitude of exactly 0 is treated as "no location", so neither the
						// camera nor the address is updated.
						if (P_latitude != 0) {

							map.animateCamera(CameraUpdateFactory.newLatLngZoom(
									new LatLng(P_latitude, P_longitude), 16));
							new getAddressFromLatLng(P_latitude, P_longitude).execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					requestPermission(BookTaxiAct.this, Manifest.permission.ACCESS_FINE_LOCATION);
				}
			} else {
				if (mLastLocation == null || mLastLocation.getLatitude() == 0) {
					mLastLocation = getLastKnownLoaction(true);
					if (mLastLocation != null) {
						P_latitude = mLastLocation.getLatitude();
						P_longitude = mLastLocation.getLongitude();
					}
				} else {
					P_latitude = mLastLocation.getLatitude();
					P_longitude = mLastLocation.getLongitude();
				}
				try {
					if (P_latitude != 0) {

						map.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(P_latitude, P_longitude), 16));
						new getAddressFromLatLng(P_latitude, P_longitude).execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("MissingPermission")
	private Location getLastKnownLoaction(boolean enabledProviders) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = mLocationManager.getProviders(enabledProviders);
			for (String provider : providers) {
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			}
		} else {
			// Request permission.
			requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		}
		return null;
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onConnected(Bundle arg0) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Either fine or coarse permission lets the code continue.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // Request permission.
					requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
				} else {
					mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
					if (servicesConnected() && isOnline() && mLastLocation != null) {
						// Zero latitude counts as no fix and brings up the GPS mode alert.
						if (mLastLocation.getLatitude() != 0) {
							P_latitude = mLastLocation.getLatitude();
							P_longitude = mLastLocation.getLongitude();
							LatLng coordinate = new LatLng(
									mLastLocation.getLatitude(), mLastLocation.getLongitude());

							new getNearestDriver(coordinate).execute();

							try {
								new Address_s(BookTaxiAct.this, coordinate).execute().get();
							} catch (Exception e) {
								Log.e("Getting address Error", e.toString());
							}
							// moveCamera jumps without animating, and it runs only after the
							// blocking address lookup returns.
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, Zoom));
						} else {
							GPSModeAlert(this, true);
						}
					}
				}
			} else {
				mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				if (servicesConnected() && isOnline()) {
					if (mLastLocation != null && mLastLocation.getLatitude() != 0) {
						P_latitude = mLastLocation.getLatitude();
						P_longitude = mLastLocation.getLongitude();
						LatLng coordinate = new LatLng(
								mLastLocation.getLatitude(), mLastLocation.getLongitude());

						new getNearestDriver(coordinate).execute();

						try {
							new Address_s(BookTaxiAct.this, coordinate).execute().get();
						} catch (Exception e) {
							Log.e("Getting address Error", e.toString());
						}
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, Zoom));
					} else {
						GPSModeAlert(this, true);
					}
				}
			}
		} catch (Exception e) {
			Log.e("GPS Error : ", e.toString());
			ShowToast(this, "GPS Location Error");
		}
	}


	public void settingsrequest() {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Updates are asked for every 30 s and accepted as often as every 5 s.
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		// The settings dialog is shown without a "never" choice.
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
				.checkLocationSettings(mGoogleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be
						// fixed by showing the user
						// a dialog.
						try {
							// Show the dialog by calling
							// startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(BookTaxiAct.this, 143);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case 143:
				switch (resultCode) {
					case Activity.RESULT_OK:
						ShowToast(this, "Location enabled successfully");
						if (mGoogleApiClient != null) {
							// Reconnecting makes onConnected run again and read the location once
							// settings allow it.
							mGoogleApiClient.connect();
						}
						break;
					case Activity.RESULT_CANCELED:
						ShowToast(this, "Enable Location Services to get your current location");
						break;
				}
				break;
		}
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * With isconnect false, a new non-cancelable dialog is built on every call. With true, only
	 * the last one stored in gps_alert is dismissed.
	 */
	public void GPS_ALERT(final Context mContext, boolean isconnect) {
		if (!isconnect) {
			View view = View.inflate(mContext, R.layout.alert_view, null);
			gps_alert = new Dialog(mContext, R.style.NewDialog);
			gps_alert.setContentView(view);
			FontHelper.applyFont(mContext, gps_alert.findViewById(R.id.alert_id), "DroidSans.ttf");
			gps_alert.setCancelable(false);
			if (!gps_alert.isShowing()) gps_alert.show();

			TextView title_text = (TextView) gps_alert.findViewById(R.id.title_text);
			TextView message_text = (TextView) gps_alert.findViewById(R.id.message_text);
			Button button_success = (Button) gps_alert.findViewById(R.id.button_success);
			Button button_failure = (Button) gps_alert.findViewById(R.id.button_failure);
			button_failure.setVisibility(View.GONE);
			title_text.setText("" + mContext.getResources().getString(R.string.location_disable));
			message_text.setText("" + mContext.getResources().getString(R.string.location_enable));
			button_success.setText("" + mContext.getResources().getString(R.string.enable));

			button_success.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gps_alert.dismiss();
					// Opens the system location settings screen.
					Intent mIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					mContext.startActivity(mIntent);
				}
			});
			button_failure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gps_alert.dismiss();
				}
			});
		} else {
			try {
				if (gps_alert != null && gps_alert.isShowing()) gps_alert.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!SessionSave.getSession("MENU_PROFILE_URL", this).equalsIgnoreCase("")) {
			Picasso.with(this).load("" + SessionSave.getSession("MENU_PROFILE_URL", this)).fit().error(R.drawable.personblue_icon).into(imgProfile);
		}

		if (!SessionSave.getSession("ProfileName", this).equalsIgnoreCase("")) {
			txtPassProfileName.setText("" + SessionSave.getSession("ProfileName", this));
		}


		try {
			if (!isGpsEnabled(this)) {
				GPS_ALERT(this, false);
			} else {
				GPS_ALERT(this, true);
			}
			// Connects only when not already connected, so repeated onStart calls do not
			// reconnect.
			if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects at once, with no retry limit or delay.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("TAXI", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

	private boolean servicesConnected() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}

	public static int getPixelsFromDp(final Context iContext, final float dp) {
		final float scale = iContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, which truncates
		// to 15.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Sets the static E_time from a distance and a metric; any metric other than "k" or "m" leaves
	 * E_time unchanged, and a null metric throws.
	 */
	public static void calculatetime(double from, String metric) {

		double calculated_miles = 0;
		// Needs mTag set and a numeric "driver_around_miles" session value; an empty or
		// non-numeric value throws NumberFormatException, which is not caught here.
		driverAroundMiles = Double.parseDouble(SessionSave.getSession("driver_around_miles", mTag));
		calculated_miles = driverAroundMiles / 25;
		switch (metric) {
			case "k":
				// With driver_around_miles 50 the step is 2, so a distance of 7 gives 3, then 13.
				// A distance below the step gives 1, then 11. A step of 0 makes the quotient
				// infinite and the result caps at 30.
				Double multipleTime = new Double(from / calculated_miles);
				if (from >= calculated_miles) {
					E_time = multipleTime.intValue() * 1;
				} else {
					E_time = 1;
				}
				E_time = E_time + 10;
				if (E_time >= 30) {
					E_time = 30;
				}
				break;

			case "m":

				// A distance of 0 leaves E_time unchanged. The exact values 1, 2, 3 and 5 match
				// none of the ranges and fall through to the default of 5, giving 15.
				if (from != 0) {
					if (from < 1) {
						E_time = 5;
					} else if (from > 1 && from < 2) {
						E_time = 7;
					} else if (from > 2 && from < 3) {
						E_time = 12;
					} else if (from > 3 && from < 5) {
						E_time = 19;
					} else if (from > 5) {
						// Above 5 there is no cap: a distance of 6 gives 42 plus 10, which is 52.
						E_time = from * 7;
					} else {
						E_time = 5;
					}
					E_time = E_time + 10;
				}
				break;
		}
	}

	/**
	 * Builds form-encoded pairs in the order JSONObject yields its keys, for example {"a":"x y"}
	 * becomes a=x+y. A JSONObject.NULL value is sent as the text "null".
	 */
	public String getPostDataString(JSONObject params) throws Exception {

		StringBuilder result = new StringBuilder();
		boolean first = true;

		Iterator<String> itr = params.keys();

		while (itr.hasNext()) {

			String key = itr.next();
			Object value = params.get(key);

			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(value.toString(), "UTF-8"));

		}
		return result.toString();
	}


	public void FindNearestLocal() {

		try {
			if (TaxiUtil.mDriverdata.size() != 0) {
				if (m != null)
					m.remove();

				// This also removes any pickup circle. Afterwards m refers only to the last driver
				// marker added.
				map.clear();
				for (int i = 0; i < TaxiUtil.mDriverdata.size(); i++) {
					// A lat or lng that does not parse throws, is caught below, and stops the
					// loop, so later drivers get no markers.
					m = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.driv)).position(
							new LatLng(Double.parseDouble(
									TaxiUtil.mDriverdata.get(i).getLat()),
									Double.parseDouble(
											TaxiUtil.mDriverdata
													.get(i).getLng()
									))));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Location mLastLocation;


	/**
	 * Depends on the static bookTaxiActivity and txtSearchTitle being set. Any failure is only
	 * printed.
	 */
	public static void setfetch_address() {
		try {
			txtSearchTitle.setText(bookTaxiActivity
					.getResources().getString(R.string.fetching_address));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onCameraMoveStarted(int reason) {
		// Only user gestures switch back to pickup mode; camera moves made in code leave isPickup
		// as it is.
		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
			isPickup = true;
			setfetch_address();
		}
	}

	@Override
	public void onCameraIdle() {
		try {
			if (NetworkStatus.isOnline(this)) {
				if (isPickup) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtSearchTitle.getWindowToken(),
							0);

					P_latitude = map.getCameraPosition().target.latitude;
					P_longitude = map.getCameraPosition().target.longitude;

					// Coordinates are stored first because the delayed runnable reads them. Each
					// idle posts the runnable again without removing earlier posts.
					mHandler.postDelayed(confirmClickRunnable, 50);

					if (map.getCameraPosition().target != null) {
						new getNearestDriver(map.getCameraPosition().target).execute();
					}
				}
			} else {
				alert_view(this, "" + getResources().getString(R.string.message), "" + getResources().getString(R.string.check_internet_connection), "" + getResources().getString(R.string.ok), "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel_alert_view(final Context mContext, String title, String message, String success_txt, String failure_txt) {
		try {
			View view = View.inflate(mContext, R.layout.alert_view, null);
			alertmDialog = new Dialog(mContext, R.style.dialogwinddow);
			alertmDialog.setContentView(view);
			alertmDialog.setCancelable(true);
			FontHelper.applyFont(mContext, alertmDialog.findViewById(R.id.alert_id), "DroidSans.ttf");
			alertmDialog.show();

			TextView title_text = (TextView) alertmDialog.findViewById(R.id.title_text);
			TextView message_text = (TextView) alertmDialog.findViewById(R.id.message_text);
			Button button_success = (Button) alertmDialog.findViewById(R.id.button_success);
			Button button_failure = (Button) alertmDialog.findViewById(R.id.button_failure);
			button_failure.setVisibility(View.GONE);
			title_text.setText(title);
			message_text.setText(message);
			button_success.setText(success_txt);

			button_success.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertmDialog.dismiss();
					alertmDialog.cancel();
					// CLEAR_TOP restarts this screen and finishes the activities above any
					// existing instance of it.
					Intent i = new Intent(BookTaxiAct.this, BookTaxiAct.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					TaxiUtil.Animation(BookTaxiAct.this);
				}
			});
			button_failure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertmDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static double E_time;
	public static double P_latitude, P_longitude;
}
