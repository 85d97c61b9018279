/*
 * Exercises the ApiClient singleton against a BackendStandIn. It covers registration on a fresh
 * install versus token renewal on later logins, parsing of a typed GET, and an outdated token
 * being refreshed and the request resent. It also covers a request that stays unauthorised and
 * reaches onError, and an error status whose body is passed on.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.wellelio.mittkorkort.net.models.DashboardResponse;
import com.wellelio.mittkorkort.net.models.structures.IProgress;
import com.wellelio.mittkorkort.net.models.structures.ISurvey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;
import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BackendStandIn backend;
    private final ApiClient client = ApiClient.getInstance();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void login() throws InterruptedException {
        TestBackend.Result<Void> result = new TestBackend.Result<>();
        client.login(RuntimeEnvironment.getApplication(), result);
        // A null error together with a set done flag means the login callback ended in onSuccess.
        assertNull(result.await().error);
        assertTrue(result.done);
    }

    @Test
    public void loginOnNewInstallRegistersThenLaterLoginOnlyRenewsToken() throws Exception {
        login();
        String uuid = AppPreferences.getUuid();
        String token = AppPreferences.getAppToken();
        assertNotNull(uuid);
        assertNotNull(token);

        // The second login keeps the uuid from the first, which shows registration happened only
        // once, but it stores a new token.
        login();
        assertEquals(uuid, AppPreferences.getUuid());
        assertNotEquals(token, AppPreferences.getAppToken());
    }

    @Test
    public void typedGetIsParsedIntoItsModel() throws Exception {
        login();
        TestBackend.Result<DashboardResponse> result = new TestBackend.Result<>();
        client.fetchDashboard(result);
        DashboardResponse dashboard = result.await().value;
        assertEquals("intro", dashboard.theory.id());
        assertEquals(Integer.valueOf(0), dashboard.theoryProgress.finished);
        assertEquals("startNewPractice", dashboard.practice.type);
    }

    @Test
    public void staleTokenIsRefreshedAndRequestSentAgain() throws Exception {
        login();
        String stale = AppPreferences.getAppToken();
        // Logging in twice leaves the first token outdated. Writing it back makes the next request
        // start with a token the backend no longer accepts.
        login();
        AppPreferences.setAppToken(stale);

        TestBackend.Result<IProgress> result = new TestBackend.Result<>();
        client.fetchTheoryProgress(result);
        assertNotNull(result.await().value);
        // Success plus a changed stored token show that the client refreshed the token and sent
        // the request again.
        assertNotEquals(stale, AppPreferences.getAppToken());
    }

    @Test
    public void unauthorisedAfterTwoResendsGoesToOnErrorWithBody() throws Exception {
        login();
        // An unknown uuid with a bad token means refreshing cannot help, so the request ends with
        // a 401 and the backend's body text.
        AppPreferences.setUuid("unknown-user");
        AppPreferences.setAppToken("stale");

        TestBackend.Result<IProgress> result = new TestBackend.Result<>();
        client.fetchTheoryProgress(result);
        assertEquals(401, result.await().error.networkResponse.statusCode);
        assertTrue(result.body.contains("invalid token"));
    }

    @Test
    public void errorBodyIsHandedToOnError() throws Exception {
        login();
        TestBackend.Result<ISurvey> result = new TestBackend.Result<>();
        client.fetchSurvey(result);
        // The backend answers this user's survey request with 404, and both the status and its
        // message must reach onError.
        assertEquals(404, result.await().error.networkResponse.statusCode);
        assertTrue(result.body.contains("no survey"));
    }
}
