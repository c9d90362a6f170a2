package backend;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** The stand-in's stored state, its endpoints under /api/ and the driver's acts. All calls are synchronized. */
final class Api {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Calls the app makes before an account exists (or that any visitor may make): no auth headers checked. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("passenger_account_details",
            "googleplus_connect", "facebook_connect", "check_otp_activate", "resend_otp", "passenger_login",
            "dynamic_page"));
    private static final List<String> OPEN_TRIP = Arrays.asList("0", "10", "9", "3", "2");
    private static final List<String> DONE_TRIP = Arrays.asList("5", "1", "11", "6");

    static final class Passenger {
        String id, fname = "", lname = "", email = "", phone = "", password = "", image = "", referralCode,
                referedCode = "", cityId = "", deviceId = "", deviceType = "", loginFrom = "email", socialId = "";
        boolean active;
        String otp;
        double wallet;
        String estHours = "1", estType = "", estCompany = "";
    }

    static final class Trip {
        String id, pid, pickup, plat, plng, drop, dlat, dlng, pickupTime, bookingTime, tripType, vehicle, faretype,
                companyId, city, promo, notes, body, driverId = "", status = "0", remarks = "", rating = "0.0",
                comments = "", startTime = "", dropTime = "", duration = "0", plan = "";
        LocalDateTime created = LocalDateTime.now();
        double tripFare, conv, tax, taxPct, promoDisc, refDisc, parking, other, amt, walletPay, prepaid;
        int pollStatus = 0, version, delivered;
        String pollMsg = "We are finding a driver for you.";
    }

    static final class Driver {
        String id, name, lastname, phone, language, experience, dob, lat, lng;
        double rating;
        int ratings;
    }

    static final class Plan {
        String id, pid, body;
        LocalDateTime created = LocalDateTime.now();
        List<String> trips = new ArrayList<>();
    }

    final Properties site = new Properties();
    final Map<String, Map<String, String>> rates = new LinkedHashMap<>();
    final Map<String, Map<String, String>> pages = new LinkedHashMap<>();
    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, Passenger> passengers = new LinkedHashMap<>();
    final Map<String, String[]> logins = new LinkedHashMap<>();
    final Map<String, Trip> trips = new LinkedHashMap<>();
    final Map<String, Plan> plans = new LinkedHashMap<>();
    final List<Map<String, String>> favourites = new ArrayList<>();
    final List<Map<String, String>> contacts = new ArrayList<>();
    final List<Map<String, String>> payments = new ArrayList<>();
    final List<Map<String, String>> topups = new ArrayList<>();
    final List<Map<String, String>> sos = new ArrayList<>();
    final Map<String, String> lastOtp = new HashMap<>();
    final Map<String, byte[]> images = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPassenger = 1, nextTrip = 1001, nextRecord = 1, nextPlan = 1;
    private String imgBase = "";

    @SuppressWarnings("unchecked")
    Api() throws Exception {
        site.load(new java.io.StringReader(Backend.data("site.properties")));
        Map<String, Object> rc = (Map<String, Object>) Json.parse(Backend.data("ratecards.json"));
        for (Map.Entry<String, Object> e : rc.entrySet()) {
            Map<String, String> card = new LinkedHashMap<>();
            for (Map.Entry<String, Object> f : ((Map<String, Object>) e.getValue()).entrySet()) card.put(f.getKey(), str(f.getValue()));
            rates.put(e.getKey(), card);
        }
        Map<String, Object> pg = (Map<String, Object>) Json.parse(Backend.data("pages.json"));
        for (Map.Entry<String, Object> e : pg.entrySet()) {
            Map<String, Object> v = (Map<String, Object>) e.getValue();
            pages.put(e.getKey(), Map.of("title", str(v.get("title")), "content", str(v.get("content"))));
        }
        for (String[] c : Backend.tsv("drivers.tsv")) {
            Driver d = new Driver();
            d.id = c[0]; d.name = c[1]; d.lastname = c[2]; d.phone = c[3]; d.rating = Double.parseDouble(c[4]);
            d.language = c[5]; d.experience = c[6]; d.dob = c[7]; d.lat = c[8]; d.lng = c[9];
            drivers.put(d.id, d);
            images.put("driver_" + d.id + ".jpg", Backend.png(48, 0x3060A0 + 0x1F2B17 * Integer.parseInt(d.id)));
        }
    }

    // ---------------------------------------------------------------- helpers

    static String str(Object v) {
        if (v == null) return "";
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        return v.toString();
    }

    private static String s(Map<String, ?> p, String k) {
        return str(p.get(k));
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private double num(Map<String, String> card, String k) {
        double v = num(card.getOrDefault(k, "0"));
        return Double.isNaN(v) ? 0 : v;
    }

    static String money(double v) {
        v = Math.round(v * 100) / 100.0;
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static Map<String, Object> r(int status, String message, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static LocalDateTime time(String v) {
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/M/d H:m"}) {
            try {
                return LocalDateTime.parse(v.trim(), DateTimeFormatter.ofPattern(f));
            } catch (RuntimeException e) {
                // next format
            }
        }
        return null;
    }

    static double km(String lat1, String lng1, String lat2, String lng2) {
        double a1 = Math.toRadians(num(lat1)), a2 = Math.toRadians(num(lat2));
        double dl = Math.toRadians(num(lng2) - num(lng1));
        double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static boolean hasPoint(String lat, String lng) {
        double a = num(lat), b = num(lng);
        return !Double.isNaN(a) && !Double.isNaN(b) && (a != 0 || b != 0);
    }

    private String url(String image) {
        return image.isEmpty() || image.contains(":") ? image : imgBase + image;
    }

    /** Keeps a Base64 upload (plain or data:...;base64,) as an image; a link of any kind (http, file:, content:) stays as it is. */
    private String keepImage(String value, String prefix) {
        if (value.isEmpty() || (value.contains(":") && !value.startsWith("data:"))) return value;
        String b64 = value.contains("base64,") ? value.substring(value.indexOf("base64,") + 7) : value;
        String name = prefix + "_" + (nextRecord++) + ".jpg";
        images.put(name, Base64.getMimeDecoder().decode(b64));
        return name;
    }

    private Passenger byEmail(String email) {
        for (Passenger p : passengers.values()) if (!email.isEmpty() && p.email.equalsIgnoreCase(email)) return p;
        return null;
    }

    private Passenger byPhone(String phone) {
        for (Passenger p : passengers.values()) if (!phone.isEmpty() && p.phone.equals(phone)) return p;
        return null;
    }

    private boolean knownReferral(String code) {
        if (code.isEmpty()) return true;
        for (Passenger p : passengers.values()) if (p.active && p.referralCode.equalsIgnoreCase(code)) return true;
        return false;
    }

    private Passenger newPassenger() {
        Passenger p = new Passenger();
        p.id = String.valueOf(nextPassenger++);
        p.referralCode = "RF" + (100000 + random.nextInt(900000));
        p.wallet = num(site.getProperty("wallet_initial", "0"));
        passengers.put(p.id, p);
        return p;
    }

    /** Makes a new OTP and "sends" it: the stand-in prints it as an SMS gateway would. */
    private void sendOtp(Passenger p) {
        p.otp = String.valueOf(1000 + random.nextInt(9000));
        lastOtp.put(p.phone, p.otp);
        lastOtp.put(p.email.toLowerCase(), p.otp);
        System.out.println("OTP for " + p.phone + ": " + p.otp + " (" + p.email + ")");
    }

    private String text(String key, Passenger p) {
        return site.getProperty(key, "").replace("{code}", p.referralCode);
    }

    /** The session a sign-in hands out: the detail object of check_otp_activate and passenger_login. */
    private Map<String, Object> session(Passenger p, Map<String, Object> q) {
        String key = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        logins.put(key, new String[] {p.id, "P"});
        p.deviceId = s(q, "device_id");
        p.deviceType = s(q, q.containsKey("device_type") ? "device_type" : "devicetype");
        return map("id", p.id, "name", p.fname, "lastname", p.lname, "email", p.email, "phone", p.phone,
                "profile_image", url(p.image), "referral_code", p.referralCode,
                "referral_amount", site.getProperty("referral_amount", "0"),
                "telltofriend_message", text("telltofriend_message", p),
                "aboutpage_description", text("aboutpage_description", p),
                "site_currency", site.getProperty("site_currency", "Rs"),
                "tell_to_friend_subject", text("tell_to_friend_subject", p),
                "share_content", text("share_content", p), "wallet_amount", money(p.wallet),
                "admin_email", site.getProperty("admin_email", ""), "customer_care_no", site.getProperty("customer_care_no", ""),
                "auth_details", map("authKey", key, "userType", "P"));
    }

    private Map<String, String> card(String company) {
        return rates.get(company);
    }

    private String tier(double hours) {
        return hours <= 4 ? "1hr_to_4hr" : hours <= 8 ? "5hr_to_8hr" : hours <= 12 ? "9hr_to_12hr" : "above_12hr";
    }

    /** {trip fare, convenience (base or transit) charge, tax %, tax} from a rate card. */
    private double[] fare(Map<String, String> card, String type, double hours, double km, int startHour) {
        double tf, cv;
        if (type.startsWith("X")) {
            double lim = num(card, "out_station_time_limit"), dl = num(card, "out_return_distance_limit");
            String k = type.equals("XR") ? "out_return_" : "out_oneway_";
            tf = num(card, "out_return_convenience") + Math.max(0, hours - lim) * num(card, "out_return_per_hour");
            cv = Math.min(km, dl) * num(card, k + "first_tarnsit_charge")
                    + Math.max(0, km - dl) * num(card, k + "second_tarnsit_charge");
        } else {
            tf = hours * num(card, tier(hours));
            boolean day = startHour >= 7 && startHour < 21;
            cv = num(card, (type.equals("2") ? "Return" : "Oneway") + (day ? "_7am_9pm" : "_9pm_7am"));
        }
        double pct = num(card, "service_tax");
        return new double[] {round2(tf), round2(cv), pct, round2((tf + cv) * pct / 100)};
    }

    private static String plan(String type) {
        switch (type) {
            case "1": return "One Way";
            case "2": return "Return";
            case "XO": return "Outstation One Way";
            case "XR": return "Outstation Return";
            default: return type;
        }
    }

    private Trip own(Passenger me, String id) {
        Trip t = trips.get(id.trim());
        return t != null && t.pid.equals(me.id) ? t : null;
    }

    private boolean busy(Driver d) {
        for (Trip t : trips.values()) if (d.id.equals(t.driverId) && Arrays.asList("9", "3", "2").contains(t.status)) return true;
        return false;
    }

    private Plan activePlan(Passenger me) {
        for (Plan pl : plans.values()) {
            if (!pl.pid.equals(me.id)) continue;
            for (String id : pl.trips) if (OPEN_TRIP.contains(trips.get(id).status)) return pl;
        }
        return null;
    }

    /** A change the passenger must be told of: the next poll carries display "1". */
    private void change(Trip t, int status, String message) {
        t.pollStatus = status;
        t.pollMsg = message;
        t.version++;
    }

    /** A change the passenger made: polls report it without display "1". */
    private void quiet(Trip t, int status, String message) {
        change(t, status, message);
        t.delivered = t.version;
    }

    private void cancel(Trip t, String remarks) {
        t.status = "4";
        t.remarks = remarks;
        t.driverId = "";
        if (!t.plan.isEmpty()) passengers.get(t.pid).wallet += t.prepaid;
        quiet(t, 9, "Your booking has been cancelled.");
    }

    private Map<String, Object> detail(Trip t) {
        Driver d = drivers.get(t.driverId);
        Map<String, Object> m = map("trip_id", t.id, "travel_status", t.status, "current_location", t.pickup,
                "pickup_location", t.pickup, "pickup_latitude", t.plat, "pickup_longitude", t.plng,
                "drop_location", t.drop, "drop_latitude", t.dlat, "drop_longitude", t.dlng,
                "pickup_time", t.startTime.isEmpty() ? t.pickupTime : t.startTime, "drop_time", t.dropTime,
                "booking_time", t.bookingTime, "trip_plan", (t.plan.isEmpty() ? "" : "Monthly ") + plan(t.tripType),
                "trip_type", t.tripType, "faretype", t.faretype, "vehicle_type", t.vehicle, "company_id", t.companyId,
                "driver_id", t.driverId, "driver_name", d == null ? "" : d.name, "driver_lastname", d == null ? "" : d.lastname,
                "driver_phone", d == null ? "" : d.phone, "driver_image", d == null ? "" : url("driver_" + d.id + ".jpg"),
                "driver_latitute", d == null ? "" : d.lat, "driver_longtitute", d == null ? "" : d.lng,
                "driver_language", d == null ? "" : d.language, "driver_experience", d == null ? "" : d.experience,
                "driver_rating", d == null ? "0" : String.format(java.util.Locale.ROOT, "%.1f", d.rating),
                "time_to_reach_passen", d == null ? "" : String.valueOf(Math.round(km(d.lat, d.lng, t.plat, t.plng) / 25 * 60)),
                "rating", t.rating, "comments", t.comments, "remarks", t.remarks, "trip_duration", t.duration,
                "trip_fare", money(t.tripFare), "convenience_charge", money(t.conv), "tax_amount", money(t.tax),
                "tax_percentage", money(t.taxPct), "promo_discount", money(t.promoDisc),
                "refferal_discount", money(t.refDisc), "parking_charge", money(t.parking),
                "other_charge", money(t.other), "amt", money(t.amt), "wallet_payment", money(t.walletPay));
        if (d != null) m.put("age", d.dob);
        return m;
    }

    // ---------------------------------------------------------------- endpoints

    synchronized Map<String, Object> call(String ep, Map<String, Object> q, Map<String, String> h, String imageBase) {
        imgBase = imageBase;
        if (OPEN.contains(ep)) return answer(ep, q, h, null);
        String[] login = logins.get(h.getOrDefault("authkey", ""));
        if (login == null || !login[0].equals(h.get("userid")) || !login[1].equals(h.get("usertype"))) {
            return r(401, "Authentication failed. Please login again.");
        }
        return answer(ep, q, h, passengers.get(login[0]));
    }

    private Map<String, Object> answer(String ep, Map<String, Object> q, Map<String, String> h, Passenger me) {
        switch (ep) {
            case "passenger_account_details": return signUp(q);
            case "googleplus_connect": return social(q, "google", s(q, "email"));
            case "facebook_connect": return social(q, "facebook", s(q, "email").isEmpty() ? s(q, "fbemail") : s(q, "email"));
            case "check_otp_activate": return checkOtp(q);
            case "passenger_login": return login(q);
            case "resend_otp": return resendOtp(q);
            case "dynamic_page": {
                Map<String, String> pg = pages.get(s(q, "pagename"));
                return pg == null ? r(0, "Page not found") : r(1, "Success", "detail", pg);
            }
            case "passenger_profile":
                return r(1, "Success", "detail", map("name", me.fname, "lastname", me.lname, "email", me.email,
                        "profile_image", url(me.image), "phone", me.phone, "login_from", me.loginFrom,
                        "referral_code", me.referralCode));
            case "edit_passenger_profile": return editProfile(me, q);
            case "chg_password_passenger": {
                String np = s(q, "new_password");
                if (np.length() < 6 || !np.equals(s(q, "confirm_password"))) return r(3, "The new passwords must match and have at least 6 characters.");
                if (!s(q, "old_password").equals(me.password)) return r(2, "The old password is not correct.");
                me.password = np;
                return r(1, "Your password has been changed.");
            }
            case "passenger_logout":
                logins.remove(h.get("authkey"));
                return r(1, "You have been logged out.");
            case "get_rate_card": {
                Map<String, String> c = card(s(q, "company_id"));
                return c == null ? r(0, "No rate card for this city.") : r(1, "Success", "detail", map("company_id", s(q, "company_id"), "driver_fare", c));
            }
            case "bank_name":
                return r(1, "Success", "min_balance", site.getProperty("min_balance", "0"), "wallet_amount", money(me.wallet));
            case "add_money": return addMoney(me, q);
            case "get_favourite_list": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> f : favourites) if (f.get("passenger_id").equals(me.id)) l.add(f);
                return r(1, l.isEmpty() ? "No favourite places yet." : "Success", "detail", l);
            }
            case "edit_favourite": return editFavourite(me, q);
            case "delete_favourite_locations":
                return favourites.removeIf(f -> f.get("passenger_id").equals(me.id) && f.get("p_favourite_id").equals(s(q, "favourite_id")))
                        ? r(1, "The favourite place has been deleted.") : r(2, "Favourite place not found.");
            case "emergency_list": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> c : contacts) if (c.get("passenger_id").equals(me.id)) l.add(c);
                return l.isEmpty() ? r(2, "No emergency contacts added yet.") : r(1, "Success", "emergency_data", l);
            }
            case "emergency_contact":
            case "edit_emergency_contact": return saveContact(me, q, ep.startsWith("edit"));
            case "delete_emergency_contact":
                return contacts.removeIf(c -> c.get("passenger_id").equals(me.id) && c.get("emergency_id").equals(s(q, "emergency_id")))
                        ? r(1, "The emergency contact has been deleted.") : r(2, "Emergency contact not found.");
            case "emergency_report": return emergency(me, q);
            case "nearestdriver_list": {
                String miles = site.getProperty("driver_around_miles", "5");
                List<Object> l = new ArrayList<>();
                for (Driver d : drivers.values()) {
                    if (!busy(d) && km(s(q, "latitude"), s(q, "longitude"), d.lat, d.lng) <= num(miles) * 1.609344) {
                        l.add(map("driver_id", d.id, "latitude", d.lat, "longitude", d.lng));
                    }
                }
                return r(1, l.isEmpty() ? "No drivers nearby." : "Success", "detail", l, "driver_around_miles", miles);
            }
            case "savebooking": return book(me, q);
            case "getpassenger_update": return poll(me, q);
            case "getdriver_reply": return cancelWaiting(me, q);
            case "cancel_trip": {
                Trip t = own(me, s(q, "passenger_log_id"));
                if (t == null) return r(0, "Invalid trip.");
                if (t.status.equals("4")) return r(2, "This trip is already cancelled.");
                if (!Arrays.asList("0", "10", "9", "3").contains(t.status)) return r(3, "This trip can no longer be cancelled.");
                cancel(t, s(q, "remarks"));
                return r(1, "Your trip has been cancelled.");
            }
            case "get_trip_detail": {
                Trip t = own(me, s(q, "trip_id"));
                return t == null ? r(-1, "Invalid Trip ID") : r(1, "Success", "detail", detail(t));
            }
            case "booking_list": return bookings(me);
            case "update_ratings_comments": return rate(me, q);
            case "getPaytmStatus": return paytm(me, q);
            case "driver_estimate": return driverEstimate(q);
            case "monthly_estimate": return monthlyEstimate(me, q);
            case "monthly_booking": return monthlyBooking(me, q);
            case "monthly_trip_details": {
                Plan pl = activePlan(me);
                return pl == null ? r(2, "You have no monthly plan.") : planReply(me, pl, "Success", "next_trip_id");
            }
            default: return r(0, "Unknown endpoint: " + ep);
        }
    }

    private Map<String, Object> signUp(Map<String, Object> q) {
        String email = s(q, "email"), phone = s(q, "phone");
        if (email.isEmpty() || phone.isEmpty()) return r(0, "E-mail and mobile number are required.");
        Passenger p = byEmail(email), other = byPhone(phone);
        if (p != null && p.active) return r(2, "This e-mail is already registered.");
        if (other != null && other != p && other.active) return r(3, "This mobile number is already registered.");
        if (!knownReferral(s(q, "refered_code"))) return r(4, "The referral code is not valid.");
        if (p == null) p = newPassenger();
        p.email = email; p.phone = phone; p.password = s(q, "password"); p.fname = s(q, "fname"); p.lname = s(q, "lname");
        p.referedCode = s(q, "refered_code"); p.cityId = s(q, "city_id"); p.loginFrom = "email";
        p.image = keepImage(s(q, "profile_image"), "passenger_" + p.id);
        sendOtp(p);
        return r(1, "An OTP has been sent to your mobile number.", "detail", map("email", p.email));
    }

    private Map<String, Object> social(Map<String, Object> q, String kind, String email) {
        String phone = s(q, "mobile"), uid = s(q, "userid");
        Passenger p = null;
        for (Passenger x : passengers.values()) if (kind.equals(x.loginFrom) && !uid.isEmpty() && uid.equals(x.socialId)) p = x;
        if (p == null) p = byEmail(email);
        if (p != null && p.active && !(kind.equals(p.loginFrom) && uid.equals(p.socialId))) {
            return r(3, "This e-mail is already registered.", "detail", map("email", p.email));
        }
        Passenger other = byPhone(phone);
        if (other != null && other != p && other.active) {
            String msg = "The mobile number " + phone + " is already registered.";
            return r(5, msg, "detail", map("mobile", msg, "email", email));
        }
        if (!knownReferral(s(q, "refered_code"))) return r(4, "The referral code is not valid.", "detail", map("email", email));
        if (p == null) p = newPassenger();
        if (!p.active) {
            p.email = email; p.phone = phone; p.fname = s(q, "fname"); p.lname = s(q, "lname"); p.password = s(q, "password");
            p.referedCode = s(q, "refered_code"); p.cityId = s(q, "city_id"); p.loginFrom = kind; p.socialId = uid;
            p.image = keepImage(s(q, "profile_image"), "passenger_" + p.id);
        }
        sendOtp(p);
        return r(1, "An OTP has been sent to your mobile number.", "detail", map("email", p.email));
    }

    private Map<String, Object> checkOtp(Map<String, Object> q) {
        Passenger p = byEmail(s(q, "email"));
        if (p == null || p.otp == null) return r(3, "No OTP is pending for this e-mail.", "detail", map());
        if (!p.otp.equals(s(q, "otp").trim())) return r(2, "The OTP is not correct.", "detail", map());
        p.otp = null;
        String msg = p.active ? "You have signed in successfully." : "Your account has been activated.";
        p.active = true;
        return r(1, msg, "detail", session(p, q));
    }

    private Map<String, Object> login(Map<String, Object> q) {
        Passenger p = byPhone(s(q, "phone"));
        if (p == null || p.password.isEmpty() || !p.password.equals(s(q, "password"))) {
            return r(2, "The mobile number or password is not correct.", "detail", map());
        }
        if (!p.active) return r(3, "Your account is not activated yet. Please sign up again to get an OTP.", "detail", map());
        return r(1, "You have signed in successfully.", "detail", session(p, q));
    }

    private Map<String, Object> resendOtp(Map<String, Object> q) {
        Passenger p = byEmail(s(q, "email"));
        if (p == null) return r(-1, "This e-mail is not registered.", "detail", map());
        if (p.active && p.otp == null) return r(4, "Your account is already verified.", "detail", map());
        sendOtp(p);
        return r(1, "A new OTP has been sent to your mobile number.", "detail", map("email", p.email));
    }

    private Map<String, Object> editProfile(Passenger me, Map<String, Object> q) {
        Passenger e = byEmail(s(q, "email")), ph = byPhone(s(q, "phone"));
        if (e != null && e != me) return r(2, "This e-mail is already registered.");
        if (ph != null && ph != me) return r(3, "This mobile number is already registered.");
        if (!s(q, "email").isEmpty()) me.email = s(q, "email");
        if (!s(q, "phone").isEmpty()) me.phone = s(q, "phone");
        if (!s(q, "firstname").isEmpty()) me.fname = s(q, "firstname");
        if (!s(q, "password").isEmpty()) me.password = s(q, "password");
        if (!s(q, "profile_image").isEmpty()) me.image = keepImage(s(q, "profile_image"), "passenger_" + me.id);
        return r(1, "Your profile has been updated.", "firstname", me.fname, "email", me.email, "phone", me.phone,
                "profile_image", url(me.image));
    }

    private Map<String, Object> addMoney(Passenger me, Map<String, Object> q) {
        double amount = num(s(q, "amount"));
        if (!(amount > 0)) return r(0, "Please enter a valid amount.");
        String txn = s(q, "transaction_id");
        for (Map<String, String> t : topups) {
            if (!txn.isEmpty() && t.get("transaction_id").equals(txn)) return r(1, "This payment was already added to your wallet.", "wallet_amount", money(me.wallet));
        }
        me.wallet = round2(me.wallet + amount);
        topups.add(Map.of("passenger_id", me.id, "transaction_id", txn, "amount", money(amount), "time", now()));
        return r(1, site.getProperty("site_currency", "Rs") + " " + money(amount) + " has been added to your wallet.", "wallet_amount", money(me.wallet));
    }

    private Map<String, Object> editFavourite(Passenger me, Map<String, Object> q) {
        String id = s(q, "p_favourite_id");
        Map<String, String> f = null;
        if (id.isEmpty() || id.equals("0")) {
            for (Map<String, String> x : favourites) {
                if (x.get("passenger_id").equals(me.id) && x.get("p_favourite_place").equals(s(q, "p_favourite_place"))
                        && x.get("fav_loction_type").equalsIgnoreCase(s(q, "p_fav_locationtype"))) {
                    return r(2, "This place is already in your favourites.");
                }
            }
            f = new LinkedHashMap<>();
            f.put("p_favourite_id", String.valueOf(nextRecord++));
            f.put("passenger_id", me.id);
            favourites.add(f);
        } else {
            for (Map<String, String> x : favourites) if (x.get("passenger_id").equals(me.id) && x.get("p_favourite_id").equals(id)) f = x;
            if (f == null) return r(3, "Favourite place not found.");
        }
        for (String k : new String[] {"p_favourite_place", "p_fav_latitude", "p_fav_longtitute", "d_favourite_place",
                "d_fav_latitude", "d_fav_longtitute", "fav_comments", "notes", "flat_number", "building_name"}) {
            f.put(k, s(q, k));
        }
        f.put("fav_loction_type", s(q, "p_fav_locationtype"));
        return r(1, id.isEmpty() || id.equals("0") ? "The place has been added to your favourites." : "The favourite place has been updated.");
    }

    private Map<String, Object> saveContact(Passenger me, Map<String, Object> q, boolean edit) {
        Map<String, String> c = null;
        int count = 0;
        for (Map<String, String> x : contacts) {
            if (!x.get("passenger_id").equals(me.id)) continue;
            count++;
            if (edit && x.get("emergency_id").equals(s(q, "emergency_id"))) c = x;
            else if (x.get("emergency_phone").equals(s(q, "emergency_phone"))) return r(3, "This number is already one of your emergency contacts.");
        }
        if (edit && c == null) return r(2, "Emergency contact not found.");
        if (!edit) {
            if (count >= 3) return r(2, "You can add at most 3 emergency contacts.");
            c = new LinkedHashMap<>();
            c.put("emergency_id", String.valueOf(nextRecord++));
            c.put("passenger_id", me.id);
            contacts.add(c);
        }
        for (String k : new String[] {"emergency_name", "emergency_phone", "emergency_email", "dialing_code", "emergency_status"}) c.put(k, s(q, k));
        return r(1, edit ? "The emergency contact has been updated." : "The emergency contact has been added.");
    }

    private Map<String, Object> emergency(Passenger me, Map<String, Object> q) {
        String where = s(q, "current_location").isEmpty() ? s(q, "latitude") + "," + s(q, "longitude") : s(q, "current_location");
        sos.add(Map.of("passenger_id", me.id, "latitude", s(q, "latitude"), "longitude", s(q, "longitude"), "current_location", where, "time", now()));
        int n = 0;
        for (Map<String, String> c : contacts) {
            if (c.get("passenger_id").equals(me.id) && c.get("emergency_status").equals("1")) {
                System.out.println("SOS for +" + c.get("dialing_code") + " " + c.get("emergency_phone") + ": " + me.fname + " needs help at " + where);
                n++;
            }
        }
        return n == 0 ? r(2, "Your SOS has been recorded. Add emergency contacts to alert them too.")
                : r(1, "Your SOS has been sent to " + n + " emergency contact" + (n == 1 ? "" : "s") + ".");
    }

    private Trip newTrip(Passenger me, Map<String, Object> q) {
        Trip t = new Trip();
        t.id = String.valueOf(nextTrip++);
        t.pid = me.id;
        t.pickup = s(q, "pickupplace"); t.plat = s(q, "latitude"); t.plng = s(q, "longitude");
        t.drop = s(q, "dropplace"); t.dlat = s(q, "drop_latitude"); t.dlng = s(q, "drop_longitude");
        if (!hasPoint(t.dlat, t.dlng)) { t.dlat = "0.0"; t.dlng = "0.0"; }
        t.pickupTime = s(q, "pickup_time"); t.bookingTime = now(); t.tripType = s(q, "trip_type");
        t.vehicle = s(q, "vehicle_type"); t.faretype = s(q, "faretype"); t.companyId = s(q, "company_id");
        t.city = s(q, "cityname"); t.promo = s(q, "promo_code"); t.notes = s(q, "notes");
        trips.put(t.id, t);
        return t;
    }

    private Map<String, Object> book(Passenger me, Map<String, Object> q) {
        String body = Json.write(q);
        for (Trip t : trips.values()) {
            // the same request again (Volley retries after 15 s): the same booking
            if (t.pid.equals(me.id) && body.equals(t.body) && t.status.equals("0")
                    && Duration.between(t.created, LocalDateTime.now()).getSeconds() < 60) return booked(t);
        }
        if (!hasPoint(s(q, "latitude"), s(q, "longitude"))) return r(0, "Please choose a pickup location.");
        if (!s(q, "promo_code").isEmpty() && site.getProperty("promo." + s(q, "promo_code").toUpperCase()) == null) {
            return r(2, "The promo code is not valid.");
        }
        double min = num(site.getProperty("min_balance", "0"));
        if (s(q, "faretype").equals("3") && me.wallet < min) {
            return r(3, "Your wallet balance is below the minimum of " + site.getProperty("site_currency", "Rs") + " " + money(min) + ". Please top up your wallet.");
        }
        Trip t = newTrip(me, q);
        t.body = body;
        return booked(t);
    }

    private Map<String, Object> booked(Trip t) {
        return r(-1, "Your booking has been received. We will assign a driver shortly.", "trip_id", t.id,
                "pick_up_location", t.pickup, "booking_date_and_time", t.bookingTime, "drop_off_location", t.drop,
                "pick_up_time", t.pickupTime, "car", t.vehicle, "triptype", t.tripType);
    }

    private Map<String, Object> poll(Passenger me, Map<String, Object> q) {
        Trip t = own(me, s(q, "trip_id"));
        if (t == null) return r(0, "No trip found.", "display", "0");
        boolean show = t.version > t.delivered;
        t.delivered = t.version;
        Map<String, Object> m = r(t.pollStatus, t.pollMsg, "display", show ? "1" : "0", "trip_id", t.id, "travel_status", t.status);
        Driver d = drivers.get(t.driverId);
        if (d != null) {
            m.put("driver_latitute", d.lat);
            m.put("driver_longtitute", d.lng);
        }
        if (t.pollStatus == 11) m.put("trip_fare", money(t.amt));
        return m;
    }

    private Map<String, Object> cancelWaiting(Passenger me, Map<String, Object> q) {
        Trip t = own(me, s(q, "passenger_tripid"));
        if (t == null) return r(0, "Invalid trip.");
        if (!t.plan.isEmpty()) {
            for (String id : plans.get(t.plan).trips) {
                Trip x = trips.get(id);
                if (Arrays.asList("0", "10", "9", "3").contains(x.status)) cancel(x, "Monthly plan cancelled by the passenger");
            }
            return r(3, "Your monthly plan has been cancelled. The unused amount is back in your wallet.");
        }
        if (Arrays.asList("0", "10", "9", "3").contains(t.status)) cancel(t, "Cancelled by the passenger while waiting for a driver");
        else if (!t.status.equals("4")) return r(0, "This trip can no longer be cancelled.");
        return r(3, "Your booking has been cancelled.");
    }

    private Map<String, Object> bookings(Passenger me) {
        List<Trip> pending = new ArrayList<>(), past = new ArrayList<>();
        for (Trip t : trips.values()) {
            if (!t.pid.equals(me.id)) continue;
            (Arrays.asList("0", "10", "9", "3").contains(t.status) ? pending : past).add(t);
        }
        pending.sort(Comparator.comparing(t -> t.pickupTime));
        past.sort(Comparator.comparing((Trip t) -> Integer.parseInt(t.id)).reversed());
        List<Object> a = new ArrayList<>(), b = new ArrayList<>();
        for (List<Trip> l : List.of(pending, past)) {
            for (Trip t : l) {
                Driver d = drivers.get(t.driverId);
                (l == pending ? a : b).add(map("passengers_log_id", t.id, "pickup_location", t.pickup, "drop_location", t.drop,
                        "pickuptime", t.pickupTime, "travel_status", t.status, "passenger_name", me.fname,
                        "drivername", d == null ? "" : d.name + " " + d.lastname, "driver_id", t.driverId,
                        "pickup_latitude", t.plat, "pickup_longitude", t.plng, "drop_latitude", t.dlat,
                        "drop_longitude", t.dlng, "notes_driver", t.notes));
            }
        }
        return r(1, a.isEmpty() && b.isEmpty() ? "No bookings yet." : "Success", "detail", map("pending_bookings", a, "past_bookings", b));
    }

    private Map<String, Object> rate(Passenger me, Map<String, Object> q) {
        Trip t = own(me, s(q, "pass_id"));
        if (t == null) return r(0, "Invalid trip.");
        if (!DONE_TRIP.contains(t.status)) return r(0, "The trip is not completed yet.");
        if (num(t.rating) > 0) return r(-1, "You have already rated this trip.");
        double stars = num(s(q, "ratings"));
        if (!(stars > 0 && stars <= 5)) return r(0, "Please give a rating.");
        t.rating = s(q, "ratings");
        t.comments = s(q, "comments").trim();
        Driver d = drivers.get(t.driverId);
        if (d != null) d.rating = (d.rating * (d.ratings + 1) + stars) / (d.ratings++ + 2);
        if (t.status.equals("5")) t.status = "1";
        return r(1, "Thank you for rating your driver.");
    }

    private Map<String, Object> paytm(Passenger me, Map<String, Object> q) {
        Trip t = own(me, s(q, "trip_id"));
        Map<String, String> pay = new LinkedHashMap<>();
        for (String k : new String[] {"trip_id", "transaction_id", "amount", "payment_status", "payment_type"}) pay.put(k, s(q, k));
        pay.put("passenger_id", me.id);
        pay.put("time", now());
        payments.add(pay);
        if (t == null) return r(2, "Invalid trip.");
        if (!s(q, "payment_status").equalsIgnoreCase("SUCCESS")) return r(0, "The payment was not successful.");
        if (t.status.equals("11")) {
            t.status = "5";
            change(t, 5, "Your trip has been completed. Thank you for the payment.");
        }
        return r(1, "Your payment was successful.");
    }

    private Map<String, Object> driverEstimate(Map<String, Object> q) {
        LocalDateTime a = time(s(q, "start_date")), b = time(s(q, "end_date"));
        if (a == null || b == null || !b.isAfter(a)) {
            return r(-2, "Invalid dates", "detail", map("start_date", "The end time must be after the start time."));
        }
        Map<String, String> c = card(s(q, "company_id"));
        if (c == null) return r(0, "No rate card for this city.");
        long hours = Math.max(1, (Duration.between(a, b).toMinutes() + 59) / 60);
        double kmv = num(s(q, "actual_distance"));
        double[] f = fare(c, s(q, "plan_type"), hours, Double.isNaN(kmv) ? 0 : kmv, a.getHour());
        return r(1, "This is an approximate fare; the final fare depends on the actual hours and distance.",
                "fare", money(f[0] + f[1] + f[3]), "hours", String.valueOf(hours),
                "start_date", s(q, "start_date"), "end_date", s(q, "end_date"));
    }

    private Map<String, Object> monthlyEstimate(Passenger me, Map<String, Object> q) {
        Map<String, String> c = card(s(q, "company_id"));
        double hours = num(s(q, "trip_hours")), days = num(s(q, "trip_days"));
        if (c == null) return r(0, "No rate card for this city.");
        if (!(hours >= 1 && hours <= 24 && days >= 1)) return r(0, "Please choose the hours and days.");
        double rate = num(c, tier(hours));
        me.estHours = money(hours); me.estType = s(q, "plan_type"); me.estCompany = s(q, "company_id");
        return r(1, "Success", "rate_per_hour", money(rate), "fare", money(rate * hours * days), "trip_hours", money(hours));
    }

    private Map<String, Object> monthlyBooking(Passenger me, Map<String, Object> q) {
        Plan active = activePlan(me);
        if (active != null && Json.write(q).equals(active.body) && Duration.between(active.created, LocalDateTime.now()).getSeconds() < 60) {
            return planReply(me, active, "Your monthly plan has been booked.", "trip_id"); // the same request again (Volley retry)
        }
        if (active != null) return r(3, "You already have a monthly plan.");
        List<String> days = new ArrayList<>();
        for (String d : s(q, "pickup_date").replace("[", "").replace("]", "").split(",")) if (!d.trim().isEmpty()) days.add(d.trim());
        String hm = s(q, "pickup_time").trim();
        if (hm.contains(" ")) hm = hm.substring(hm.lastIndexOf(' ') + 1);
        if (hm.length() == 5) hm += ":00";
        Map<String, String> c = card(s(q, "company_id"));
        if (days.isEmpty() || c == null) return r(0, "Please choose the days and a pickup in a served city.");
        double hours = me.estCompany.equals(s(q, "company_id")) ? num(me.estHours) : 1;
        double total = num(c, tier(hours)) * hours * days.size();
        String promo = s(q, "promo_code");
        if (!promo.isEmpty()) {
            String v = site.getProperty("promo." + promo.toUpperCase());
            if (v == null) return r(2, "The promo code is not valid.");
            total = Math.max(0, total - num(v));
        }
        if (me.wallet < total) {
            return r(2, "Your wallet balance is too low: " + money(total) + " is needed. Please top up your wallet.");
        }
        me.wallet = round2(me.wallet - total);
        Plan pl = new Plan();
        pl.id = String.valueOf(nextPlan++);
        pl.pid = me.id;
        pl.body = Json.write(q);
        plans.put(pl.id, pl);
        for (String d : days) {
            Trip t = newTrip(me, q);
            t.pickupTime = d + " " + hm;
            t.faretype = "3";
            t.plan = pl.id;
            t.prepaid = round2(total / days.size());
            pl.trips.add(t.id);
        }
        return planReply(me, pl, "Your monthly plan has been booked and " + money(total) + " has been paid from your wallet.", "trip_id");
    }

    private Map<String, Object> planReply(Passenger me, Plan pl, String message, String idKey) {
        Trip next = null;
        int open = 0, done = 0;
        for (String id : pl.trips) {
            Trip t = trips.get(id);
            if (OPEN_TRIP.contains(t.status)) {
                open++;
                if (next == null || t.pickupTime.compareTo(next.pickupTime) < 0) next = t;
            } else if (DONE_TRIP.contains(t.status)) {
                done++;
            }
        }
        return r(1, message, "pending_trips", String.valueOf(open), "completed_trip", String.valueOf(done),
                "wallet_balance", money(me.wallet), "next_trip_date", next == null ? "" : next.pickupTime,
                idKey, next == null ? "" : next.id);
    }

    // ---------------------------------------------------------------- the driver's side

    /** A driver's act on a trip (the driver app is not rebuilt): see Backend for the path. */
    synchronized Map<String, Object> act(String act, Map<String, String> q) {
        Trip t = trips.get(q.getOrDefault("trip_id", "").trim());
        if (t == null) return r(0, "No trip " + q.get("trip_id"));
        String st = t.status;
        Driver d = drivers.get(t.driverId);
        if (d != null && q.containsKey("lat") && q.containsKey("lng")) {
            d.lat = q.get("lat");
            d.lng = q.get("lng");
        }
        switch (act) {
            case "accept":
                if (!st.equals("0") && !st.equals("10")) return wrong(t, act);
                d = drivers.get(q.getOrDefault("driver_id", ""));
                if (d == null) {
                    for (Driver x : drivers.values()) {
                        if (!busy(x) && (d == null || km(x.lat, x.lng, t.plat, t.plng) < km(d.lat, d.lng, t.plat, t.plng))) d = x;
                    }
                }
                if (d == null || busy(d)) return r(0, "No free driver.");
                t.driverId = d.id;
                t.status = "9";
                change(t, 1, "Your booking has been confirmed.");
                break;
            case "arrive":
                if (!st.equals("9")) return wrong(t, act);
                d.lat = t.plat;
                d.lng = t.plng;
                t.status = "3";
                change(t, 3, "Your driver has arrived at the pickup point.");
                break;
            case "start":
                if (!st.equals("3")) return wrong(t, act);
                t.status = "2";
                t.startTime = now();
                change(t, 2, "Your trip has started.");
                break;
            case "finish":
                if (!st.equals("2")) return wrong(t, act);
                bill(t, q);
                if (hasPoint(t.dlat, t.dlng)) {
                    d.lat = t.dlat;
                    d.lng = t.dlng;
                }
                if (t.faretype.equals("2")) {
                    t.status = "11";
                    change(t, 11, "Your trip has been completed. Please pay " + money(t.amt) + " with Paytm.");
                } else {
                    t.status = "5";
                    change(t, 5, "Your trip has been completed.");
                }
                break;
            case "payment_due":
                if (!st.equals("2") && !st.equals("5")) return wrong(t, act);
                if (st.equals("2")) bill(t, q);
                t.status = "11";
                change(t, 11, "Please pay " + money(t.amt) + " with Paytm.");
                break;
            case "cancel":
                if (!st.equals("9") && !st.equals("3")) return wrong(t, act);
                t.driverId = "";
                t.status = "0";
                change(t, 8, "Your driver has cancelled the trip. We are finding you another driver.");
                break;
            case "no_driver":
                if (!st.equals("0") && !st.equals("10")) return wrong(t, act);
                t.status = "7";
                if (!t.plan.isEmpty()) passengers.get(t.pid).wallet += t.prepaid;
                change(t, 9, "Sorry, no driver is available for your booking. Please try again later.");
                break;
            default:
                return r(0, "Unknown act " + act + "; acts: accept, arrive, start, finish, payment_due, cancel, no_driver");
        }
        return r(1, act + " done", "trip_id", t.id, "travel_status", t.status, "driver_id", t.driverId, "amt", money(t.amt));
    }

    private Map<String, Object> wrong(Trip t, String act) {
        return r(0, "Trip " + t.id + " has travel_status " + t.status + "; " + act + " is not possible now.", "travel_status", t.status);
    }

    /** The final fare: from the trip's rate card, its hours (hours= or the time since start) and km (km= or the straight line). */
    private void bill(Trip t, Map<String, String> q) {
        LocalDateTime start = time(t.startTime);
        double hours = num(q.getOrDefault("hours", ""));
        if (Double.isNaN(hours)) hours = Math.max(1, start == null ? 1 : Math.ceil(Duration.between(start, LocalDateTime.now()).toMinutes() / 60.0));
        double kmv = num(q.getOrDefault("km", ""));
        if (Double.isNaN(kmv)) kmv = hasPoint(t.dlat, t.dlng) ? km(t.plat, t.plng, t.dlat, t.dlng) * (t.tripType.equals("XR") ? 2 : 1) : 0;
        t.parking = Math.max(0, num(q.getOrDefault("parking", "0")));
        t.other = Math.max(0, num(q.getOrDefault("other", "0")));
        t.duration = money(hours);
        t.dropTime = now();
        if (!t.plan.isEmpty()) {
            t.tripFare = t.prepaid;
            t.conv = t.tax = t.taxPct = t.promoDisc = 0;
        } else {
            Map<String, String> c = card(t.companyId) != null ? card(t.companyId) : card("0");
            double[] f = fare(c, t.tripType, hours, kmv, start == null ? 12 : start.getHour());
            t.tripFare = f[0]; t.conv = f[1]; t.taxPct = f[2]; t.tax = f[3];
            String promo = site.getProperty("promo." + t.promo.toUpperCase());
            t.promoDisc = t.promo.isEmpty() || promo == null ? 0 : Math.min(num(promo), f[0] + f[1] + f[3]);
        }
        t.amt = round2(t.tripFare + t.conv + t.tax - t.promoDisc - t.refDisc + t.parking + t.other);
        Passenger p = passengers.get(t.pid);
        if (!t.plan.isEmpty()) {
            t.walletPay = t.prepaid;
            if (t.parking + t.other > 0) {
                double extra = Math.min(Math.max(p.wallet, 0), t.parking + t.other);
                p.wallet = round2(p.wallet - extra);
                t.walletPay = round2(t.walletPay + extra);
            }
        } else if (t.faretype.equals("3")) {
            t.walletPay = Math.min(Math.max(p.wallet, 0), t.amt);
            p.wallet = round2(p.wallet - t.walletPay);
        }
    }

    // ---------------------------------------------------------------- test views

    /** The whole stored state as one JSON text (images left out). */
    synchronized String state() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("passengers", fields(passengers.values()));
        m.put("logins", new ArrayList<>(logins.keySet()));
        m.put("trips", fields(trips.values()));
        m.put("plans", fields(plans.values()));
        m.put("drivers", fields(drivers.values()));
        m.put("favourites", favourites);
        m.put("emergency_contacts", contacts);
        m.put("payments", payments);
        m.put("wallet_topups", topups);
        m.put("sos", sos);
        m.put("images", new ArrayList<>(images.keySet()));
        return Json.write(m);
    }

    private static List<Object> fields(Iterable<?> objects) {
        List<Object> l = new ArrayList<>();
        for (Object o : objects) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Field f : o.getClass().getDeclaredFields()) {
                try {
                    Object v = f.get(o);
                    m.put(f.getName(), v instanceof List || v instanceof Number || v instanceof Boolean ? v : v == null ? null : v.toString());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            l.add(m);
        }
        return l;
    }
}
