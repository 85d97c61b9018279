/*
 * Wraps one private SharedPreferences file behind static getters and setters that each touch a
 * single key; for strings, null means absent. The derived checks combine keys: registration
 * follows the UUID, and login needs both e-mail and password. Anonymity means registered but not
 * logged in, and the subscription and auth-user answers reuse the platinum flag and the e-mail.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellelio.mittkorkort.CustomApplication;

/**
 * The app's stored settings and user identity, kept in one SharedPreferences file.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";

    private static final String KEY_UUID = "uuid";
    private static final String KEY_APP_TOKEN = "appToken";
    private static final String KEY_USER_BOUND = "userBound";
    private static final String KEY_WEBAPP_AUTH_TOKEN = "webAppAuthToken";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_REAL_EMAIL = "realEmail";
    private static final String KEY_BOOKING_PASSWORD = "bookingPassword";
    private static final String KEY_FIRST_RUN = "firstRun";
    private static final String KEY_PLATINUM_USER = "platinumUser";
    private static final String KEY_COMPETITORS_COUNT = "competitorsCount";
    private static final String KEY_SOUND_ENABLED = "soundEnabled";

    /**
     * Fetched on every call from the application context, so these static methods need no context
     * of their own.
     */
    private static SharedPreferences prefs() {
        return CustomApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    private static void setString(String key, String value) {
        // Null removes the key rather than storing anything, so a later getString reads null again
        // and checks such as isRegistered or isLoggedIn turn false.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    /**
     * Writes go through apply, so memory is updated at once and the disk write happens in the
     * background.
     */
    private static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getUuid() {
        return getString(KEY_UUID);
    }

    public static void setUuid(String uuid) {
        setString(KEY_UUID, uuid);
    }

    /**
     * Registered once the backend has handed out a UUID.
     */
    public static boolean isRegistered() {
        return getUuid() != null;
    }

    public static String getAppToken() {
        return getString(KEY_APP_TOKEN);
    }

    public static void setAppToken(String appToken) {
        setString(KEY_APP_TOKEN, appToken);
    }

    /**
     * The signed-in account's id: the e-mail that the booking site's sign-in hands over, null
     * until then.
     */
    public static String getAuthUserId() {
        // Reads the same key as getEmail, so clearing the e-mail also clears this id.
        return getEmail();
    }

    public static void setUserBound(boolean bound) {
        setBoolean(KEY_USER_BOUND, bound);
    }

    /**
     * null clears the stored token.
     */
    public static void setWebAppAuthToken(String token) {
        setString(KEY_WEBAPP_AUTH_TOKEN, token);
    }

    public static boolean hasAuthToken() {
        return getAuthToken() != null;
    }

    public static String getAuthToken() {
        return getString(KEY_WEBAPP_AUTH_TOKEN);
    }

    public static String getEmail() {
        return getString(KEY_EMAIL);
    }

    public static void setEmail(String email) {
        setString(KEY_EMAIL, email);
    }

    public static String getPassword() {
        return getString(KEY_PASSWORD);
    }

    public static void setPassword(String password) {
        setString(KEY_PASSWORD, password);
    }

    /**
     * The user's own e-mail address, which the booking site signs in with.
     */
    public static void setRealEmail(String realEmail) {
        setString(KEY_REAL_EMAIL, realEmail);
    }

    /**
     * Reads the realEmail key that setRealEmail writes, not the key that getEmail reads.
     */
    public static String getBookingEmail() {
        return getString(KEY_REAL_EMAIL);
    }

    public static String getBookingPassword() {
        return getString(KEY_BOOKING_PASSWORD);
    }

    public static void setBookingPassword(String bookingPassword) {
        setString(KEY_BOOKING_PASSWORD, bookingPassword);
    }

    /**
     * Logged in once the booking site's sign-in has handed over e-mail and password.
     */
    public static boolean isLoggedIn() {
        // Both values must be present, so clearing either one makes this check false.
        return getEmail() != null && getPassword() != null;
    }

    /**
     * A registered user who has not logged in is known only by the app's UUID.
     */
    public static boolean isAnonymous() {
        // False before registration, and true after it until both the e-mail and the password are
        // stored.
        return !isLoggedIn() && isRegistered();
    }

    public static String getAnonymousUserId() {
        return getUuid();
    }

    public static boolean isFirstRun() {
        // Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
        // stored.
        return getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(boolean firstRun) {
        setBoolean(KEY_FIRST_RUN, firstRun);
    }

    public static boolean isPlatinumUser() {
        // Defaults to false, so with no stored flag isSubscriptionActive is false too.
        return getBoolean(KEY_PLATINUM_USER, false);
    }

    public static void setPlatinumUser(boolean platinumUser) {
        setBoolean(KEY_PLATINUM_USER, platinumUser);
    }

    /**
     * The cached subscription state, used when the backend can't be asked: the platinum flag
     * that the purchase check stores.
     */
    public static boolean isSubscriptionActive() {
        return isPlatinumUser();
    }

    /**
     * Negative until set; a negative count hides its text.
     */
    public static int getCompetitorsCount() {
        return prefs().getInt(KEY_COMPETITORS_COUNT, -1);
    }

    public static void setCompetitorsCount(int count) {
        prefs().edit().putInt(KEY_COMPETITORS_COUNT, count).apply();
    }

    public static boolean isSoundEnabled() {
        // Sound is on unless it was turned off.
        return getBoolean(KEY_SOUND_ENABLED, true);
    }

    public static void setSoundEnabled(boolean enabled) {
        setBoolean(KEY_SOUND_ENABLED, enabled);
    }
}
