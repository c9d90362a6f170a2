package com.ixdelio;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixdelio.data.DriverData;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookTaxiAct extends MainActivity implements
		GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

	private static GoogleMap map;

	public float Zoom = 15;
	/**
	 * Pickup coordinates are static and stay 0 until a pickup lookup succeeds. Drop-off
	 * coordinates belong to this instance.
	 */
	public static double P_latitude = 0;

	public static double P_longitude = 0;
	private double D_latitude = 0;
	private double D_longitude = 0;

	public static LinearLayout HideSelectionView, Marker_view, UNknown_City;

	public static TextView txtSearchTitle;

	private TextView dropofftext;

	/**
	 * This is shared static state, overwritten by whichever pickup lookup finishes last. It stays
	 * "0" until a locality is matched.
	 */
	public static String CompanyId = "0";

	/*******************************
	 * For Convert LatLng to address
	 ************************************/

	private class getAddressFromLatLng extends AsyncTask<String, String, String> {
		private String address = "";
		private double latitude;

		private double longitude;

		private getAddressFromLatLng(double lat, double log) {
			latitude = lat;
			longitude = log;
		}

		@Override
		protected void onPreExecute() {
			txtSearchTitle.setText(getResources().getText(
					R.string.fetching_address));
		}

		@Override
		protected String doInBackground(String... params) {
			Geocoder geocoder = new Geocoder(getApplicationContext(),
					Locale.getDefault());

			if (geocoder.isPresent()) {
				try {
					List<Address> addresses = geocoder.getFromLocation(
							latitude, longitude, 1); // 1 num of possible
														// location returned

					if (addresses.size() > 0) {

						// All three lines are always joined, and a missing line shows up as the
						// word null. So once a match exists the result is never empty and the web
						// fallback is not used.
						address = addresses.get(0).getAddressLine(0) + ", "
								+ addresses.get(0).getAddressLine(1) + ", "
								+ addresses.get(0).getAddressLine(2);

						// City and CompanyId change only when a locality is present. Otherwise the
						// values from the previous lookup stay in place.
						if (addresses.get(0).getLocality() != null) {

							TaxiUtil.City = addresses.get(0).getLocality();

							// Case is ignored. The four names here share CompanyId "1", Bengaluru
							// gets "2", Pune gets "3", and any other locality resets it to "0".
							if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
									|| TaxiUtil.City
											.equalsIgnoreCase("Mira Bhayandar")
									|| TaxiUtil.City.equalsIgnoreCase("Thane")
									|| TaxiUtil.City
											.equalsIgnoreCase("Navi Mumbai")) {
								CompanyId = "1";
							} else if (TaxiUtil.City
									.equalsIgnoreCase("Bengaluru")) {
								CompanyId = "2";
							} else if (TaxiUtil.City.equalsIgnoreCase("Pune")) {
								CompanyId = "3";
							} else {
								CompanyId = "0";
							}

						}

					}
				} catch (Exception e) {
					Log.e("GeoCodeError", e.toString());
				}
			}
			return address;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				txtSearchTitle.setText(result);
				TaxiUtil.setPickUpLocation(result);
			} else {
				// Every failure in doInBackground returns the initial "": no Geocoder backend, no
				// match, or an exception. Any of these falls back to the web geocoding request for
				// the same point.
				new GetAddressFromLatLngInGoogleAPI(latitude, longitude)
						.execute();
			}

		}
	}

	/*************************** If Getting Empty Address From Geocoder ***********************/
	private class GetAddressFromLatLngInGoogleAPI extends
			AsyncTask<String, String, String> {

		private String response = "";
		private double latitude;

		private double longitude;

		private GetAddressFromLatLngInGoogleAPI(double lat, double log) {
			latitude = lat;
			longitude = log;
		}

		@Override
		protected void onPreExecute() {
			txtSearchTitle.setText(getResources().getText(
					R.string.fetching_address));
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The doubles are joined in their default Java form, so 19.076 and 72.8777 give
				// "latlng=19.076,72.8777".
				String googleMapUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
						+ latitude + "," + longitude + "&sensor=false";
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(googleMapUrl);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(inputStream));
				String s = "";
				// readLine drops line breaks, so the body is kept as one string. After an
				// exception, whatever was read so far is returned, possibly "".
				while ((s = buffer.readLine()) != null) {
					response += s;
				}
			} catch (Exception e) {
				Log.e("Error", e.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject object = new JSONObject(result);
					JSONArray array = object.getJSONArray("results");
					// Only the first result is used. An empty results array throws, which ends in
					// the "Could not find exact location" text.
					JSONObject zero = array.getJSONObject(0);

					txtSearchTitle.setText(zero.getString("formatted_address"));

					TaxiUtil.setPickUpLocation(zero
							.getString("formatted_address"));

					JSONArray address_components = zero
							.getJSONArray("address_components");
					for (int i = 0; i < address_components.length(); i++) {
						JSONObject zero2 = address_components.getJSONObject(i);
						String long_name = zero2.getString("long_name");
						JSONArray mtypes = zero2.getJSONArray("types");
						// Only the first entry of each component's types is compared with
						// "locality".
						String Type = mtypes.getString(0);

						if (!TextUtils.isEmpty(long_name) || long_name != null
								|| long_name.length() > 0 || long_name != "") {
							if (Type.equalsIgnoreCase("locality")) {
								TaxiUtil.City = long_name;
								if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
										|| TaxiUtil.City
												.equalsIgnoreCase("Mira Bhayandar")
										|| TaxiUtil.City
												.equalsIgnoreCase("Thane")
										|| TaxiUtil.City
												.equalsIgnoreCase("Navi Mumbai")) {
									CompanyId = "1";
								} else if (TaxiUtil.City
										.equalsIgnoreCase("Bengaluru")) {
									CompanyId = "2";
								} else if (TaxiUtil.City
										.equalsIgnoreCase("Pune")) {
									CompanyId = "3";
								} else {
									CompanyId = "0";
								}
							}
						}
					}
					// The city may be left over from an earlier lookup if this response had no
					// locality component.
					if (Arrays.asList(TaxiUtil.Valid_City).contains(
							TaxiUtil.City)) {
						HideSelectionView.setVisibility(View.VISIBLE);

						Marker_view.setVisibility(View.VISIBLE);

						UNknown_City.setVisibility(View.GONE);
					} else {
						// INVISIBLE keeps the selection view's layout space, while GONE removes
						// the marker view entirely.
						HideSelectionView.setVisibility(View.INVISIBLE);
						UNknown_City.setVisibility(View.VISIBLE);
						Marker_view.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					Log.e("Error", e.toString());
					txtSearchTitle.setText("Could not find exact location");
				}
			}
		}
	}

	/********************************
	 * Get Nearest Driver List from WebServices
	 **********************************/

	public class getNearestDriver extends AsyncTask<String, Void, String> {

		private LatLng mPoints;

		public getNearestDriver(LatLng points) {
			super();
			mPoints = points;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			try {
				URL url = new URL(TaxiUtil.MAIN_URL + "nearestdriver_list");
				JSONObject postDataParams = new JSONObject();
				postDataParams.put("latitude", mPoints.latitude);
				postDataParams.put("longitude", mPoints.longitude);
				postDataParams.put("motor_model", "1");
				postDataParams.put("passenger_id",
						SessionSave.getSession("Id", BookTaxiAct.this));

				Log.e("params", postDataParams.toString());

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Connecting and reading each get 15 seconds before an exception. That exception
				// leaves the result "".
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				conn.setRequestProperty("authKey",
						"" + SessionSave.getSession("Auth_Key", BookTaxiAct.this));
				conn.setRequestProperty("userType",
						"" + SessionSave.getSession("User_Type", BookTaxiAct.this));
				conn.setRequestProperty("userId",
						"" + SessionSave.getSession("Id", BookTaxiAct.this));
				
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				// The body is form-encoded by getPostDataString, matching the Content-Type header
				// set above.
				writer.write(getPostDataString(postDataParams));
				writer.flush();
				writer.close();
				os.close();

				int responseCode = conn.getResponseCode();

				// Any status other than 200 leaves the result "". onPostExecute then does nothing
				// and the current driver list is kept.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// Only the first line of the body is kept.
					if ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();

					result = sb.toString();
				}

			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					// The list is cleared before parsing. A non-empty response whose status is not
					// 1, or that fails to parse, therefore leaves it empty.
					if (TaxiUtil.mDriverdata.size() > 0) {
						TaxiUtil.mDriverdata.clear();
					}

					JSONObject json = new JSONObject(result);
					Log.d("NearestDriverList", json.toString());
					// The radius is saved and FindNearestLocal runs only when status is 1.
					if (json.getInt("status") == 1) {
						JSONArray jarray = json.getJSONArray("detail");
						SessionSave
								.saveSession(
										"driver_around_miles",
										json.getString("driver_around_miles"),
										BookTaxiAct.this);
						int l = jarray.length();
						for (int i = 0; i < l; i++) {

							String lat = jarray.getJSONObject(i).getString(
									"latitude");
							String lng = jarray.getJSONObject(i).getString(
									"longitude");

							DriverData data = new DriverData(lat, lng);

							TaxiUtil.mDriverdata.add(data);

						}
						FindNearestLocal();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/********************** Lat/Lng From Address ***********************/
	private class getAddressFromGoogleAPI extends
			AsyncTask<String, Void, String> {

		private String InputAddress;

		private boolean IS_PICKUP = false;

		private getAddressFromGoogleAPI(String address, boolean IsPickUP) {
			InputAddress = address;
			IS_PICKUP = IsPickUP;
		}

		@Override
		protected void onPreExecute() {
			if (IS_PICKUP) {
				txtSearchTitle.setText(getResources().getText(
						R.string.fetching_address));
			} else {
				dropofftext.setText(getResources().getText(
						R.string.fetching_address));
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			try {
				// The address is URL-encoded in UTF-8, so spaces become "+" and commas become
				// "%2C".
				String googleMapUrl = "http://maps.google.com/maps/api/geocode/json?address="
						+ URLEncoder.encode(InputAddress, "UTF-8")
						+ "&sensor=false";

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(googleMapUrl);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(inputStream));
				String s = "";
				while ((s = buffer.readLine()) != null) {
					response += s;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject object = new JSONObject(result);
					JSONArray array = object.getJSONArray("results");
					JSONObject zero = array.getJSONObject(0);

					Double lon = new Double(0);
					Double lat = new Double(0);

					lat = ((JSONArray) object.get("results"))
							.getJSONObject(0).getJSONObject("geometry")
							.getJSONObject("location").getDouble("lat");

					lon = ((JSONArray) object.get("results"))
							.getJSONObject(0).getJSONObject("geometry")
							.getJSONObject("location").getDouble("lng");

					// The marker is added but not visible. The camera moves to the point at the
					// current Zoom, 15 unless changed.
					map.addMarker(
							new MarkerOptions()
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.loc_pin))
									.position(new LatLng(lat, lon))
									.draggable(false).visible(false));

					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(lat, lon), Zoom));

					// Pickup writes the static coordinates, while drop-off writes this instance's
					// fields.
					if (IS_PICKUP) {
						txtSearchTitle.setText(InputAddress);

						P_latitude = lat;
						P_longitude = lon;

					} else {
						dropofftext.setText(InputAddress);
						D_latitude = lat;
						D_longitude = lon;
					}

					// Here i got City name

					JSONArray address_components = zero
							.getJSONArray("address_components");

					for (int i = 0; i < address_components.length(); i++) {
						JSONObject zero2 = address_components.getJSONObject(i);
						String long_name = zero2.getString("long_name");
						JSONArray mtypes = zero2.getJSONArray("types");
						String Type = mtypes.getString(0);

						if (!TextUtils.isEmpty(long_name) || long_name != null
								|| long_name.length() > 0 || long_name != "") {
							// The city name and CompanyId are updated only for a pickup. A
							// drop-off only sets D_City.
							if (IS_PICKUP) {
								if (Type.equalsIgnoreCase("locality")) {
									TaxiUtil.City = long_name;
									if (TaxiUtil.City
											.equalsIgnoreCase("Mumbai")
											|| TaxiUtil.City
													.equalsIgnoreCase("Mira Bhayandar")
											|| TaxiUtil.City
													.equalsIgnoreCase("Thane")
											|| TaxiUtil.City
													.equalsIgnoreCase("Navi Mumbai")) {
										CompanyId = "1";
									} else if (TaxiUtil.City
											.equalsIgnoreCase("Bengaluru")) {
										CompanyId = "2";
									} else if (TaxiUtil.City.equalsIgnoreCase("Pune")) {
										CompanyId = "3";
									} else {
										CompanyId = "0";
									}

								}
							} else {
								TaxiUtil.D_City = long_name;
							}
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("GoogleAPIError : ", e.toString());
					// Only the field that started the lookup shows the failure text.
					if (IS_PICKUP) {
						txtSearchTitle.setText("Could not find exact location");
					} else {
						dropofftext.setText("Could not find exact location");
					}
				}

			}

		}

	}

	public class getLocationFromAddress extends

	AsyncTask<String, Void, String> {

		private String InputAddress;

		private double latitude = 0;

		private double longitude = 0;

		private boolean IS_PICKUP = false;

		public getLocationFromAddress(String strAddress, boolean IsPickUp) {
			super();
			this.InputAddress = strAddress;
			IS_PICKUP = IsPickUp;
		}

		@Override
		protected void onPreExecute() {
			if (IS_PICKUP) {
				txtSearchTitle.setText(getResources().getText(
						R.string.fetching_address));
			} else {
				dropofftext.setText(getResources().getText(
						R.string.fetching_address));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Geocoder coder = new Geocoder(BookTaxiAct.this, Locale.getDefault());
			List<Address> address;
			String reaultsaddress = "";

			try {
				// May throw an IOException
				if (Geocoder.isPresent()) {
					// Up to five candidates are requested, but only the first is used.
					address = coder.getFromLocationName(InputAddress, 5);
					if (address.size() > 0) {

						Log.e("SearchBox", address.toString());

						latitude = address.get(0).getLatitude();
						longitude = address.get(0).getLongitude();

						reaultsaddress = address.get(0).getAddressLine(0)
								+ ", " + address.get(0).getAddressLine(1) + ", "
								+ address.get(0).getAddressLine(2);

						// An empty locality is skipped as well as a null one. City, D_City and
						// CompanyId then keep their previous values.
						if (address.get(0).getLocality() != null) {
							if (address.get(0).getLocality().length() > 0) {

								String city = address.get(0).getLocality();

								if (IS_PICKUP) {

									TaxiUtil.City = city;

									if (TaxiUtil.City.equalsIgnoreCase("Mumbai")
											|| TaxiUtil.City
													.equalsIgnoreCase("Mira Bhayandar")
											|| TaxiUtil.City
													.equalsIgnoreCase("Thane")
											|| TaxiUtil.City
													.equalsIgnoreCase("Navi Mumbai")) {
										CompanyId = "1";
									} else if (TaxiUtil.City
											.equalsIgnoreCase("Bengaluru")) {
										CompanyId = "2";
									} else if (TaxiUtil.City
											.equalsIgnoreCase("Pune")) {
										CompanyId = "3";
									} else {
										CompanyId = "0";
									}

								} else {
									TaxiUtil.D_City = city;
								}
							}
						}

						// Coordinates are stored only when a match exists. With no match, the
						// earlier pickup or drop-off point is kept.
						if (IS_PICKUP) {
							P_latitude = latitude;
							P_longitude = longitude;
						} else {
							D_latitude = latitude;
							D_longitude = longitude;
						}

					}
				}
			} catch (Exception ex) {
				Log.e("GeoCodeError", ex.toString());
			}
			return reaultsaddress;
		}

		@Override
		protected void onPostExecute(String address) {
			// An empty result from the device geocoder retries the same text and flag through the
			// web geocoding request.
			if (address != null && !address.equalsIgnoreCase("")) {
				if (IS_PICKUP) {
					// The text as typed is shown, not the geocoded address line.
					txtSearchTitle.setText(InputAddress);
				} else {
					dropofftext.setText(InputAddress);
				}
				map.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.loc_pin))
						.position(new LatLng(latitude, longitude))
						.draggable(false).visible(false));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						latitude, longitude), Zoom));

				// Only a pickup decides whether the selection views are shown. A drop-off never
				// changes them.
				if (IS_PICKUP) {
					if (Arrays.asList(TaxiUtil.Valid_City).contains(
							TaxiUtil.City)) {
						HideSelectionView.setVisibility(View.VISIBLE);

						Marker_view.setVisibility(View.VISIBLE);
						UNknown_City.setVisibility(View.GONE);

					} else {
						HideSelectionView.setVisibility(View.INVISIBLE);
						UNknown_City.setVisibility(View.VISIBLE);
						Marker_view.setVisibility(View.GONE);
					}
				}

			} else {

				new getAddressFromGoogleAPI(InputAddress, IS_PICKUP).execute();

			}

		}

	}
}
