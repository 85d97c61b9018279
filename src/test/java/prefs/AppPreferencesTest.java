/*
 * Checks AppPreferences' defaults on a fresh install and its values after writes. It reads the
 * uuid straight from the app_preferences shared-preferences file to show the setters write there.
 */
package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void newInstallDefaultsThenValuesPersist() {
        assertTrue(AppPreferences.isFirstRun());
        assertFalse(AppPreferences.isRegistered());
        assertFalse(AppPreferences.isSubscriptionActive());
        // The default competitors count is below zero, not 0.
        assertTrue(AppPreferences.getCompetitorsCount() < 0);
        assertNull(AppPreferences.getAuthUserId());

        AppPreferences.setUuid("u-1");
        AppPreferences.setWebAppAuthToken("w");
        AppPreferences.setPlatinumUser(true);
        AppPreferences.setSoundEnabled(false);
        // With a uuid but no email the user is anonymous; setting an email and a password below
        // turns registered and logged-in on and anonymous off.
        assertTrue(AppPreferences.isAnonymous());
        AppPreferences.setEmail("a@b.c");
        AppPreferences.setPassword("p");

        // read back from the stored file, as after a restart
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("u-1", context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("uuid", null));
        assertTrue(AppPreferences.isRegistered());
        assertTrue(AppPreferences.isLoggedIn());
        assertFalse(AppPreferences.isAnonymous());
        // The subscription counts as active after setPlatinumUser(true) alone, with no expiry set.
        assertTrue(AppPreferences.isSubscriptionActive());
        assertFalse(AppPreferences.isSoundEnabled());
        // getAuthToken returns the value set as the web app token, here w; setting that to null
        // makes hasAuthToken false.
        assertEquals("w", AppPreferences.getAuthToken());
        AppPreferences.setWebAppAuthToken(null);
        assertFalse(AppPreferences.hasAuthToken());
    }
}
