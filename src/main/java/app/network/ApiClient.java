/*
 * Sends the app's HTTP calls through Volley and hands back either typed objects or raw JSON. A
 * lazily created singleton holds two request queues, one whose stack puts a TLS socket factory and
 * hostname verifier on each HTTPS connection, and one with Volley's default stack; queueFor picks
 * between them by URL prefix. The endpoint methods build URLs from base URLs and the UUID and app
 * token kept in AppPreferences, then pass a JSON body to dispatchTyped, or to dispatchJson for the
 * chat call. Each request carries an Authorization header. On a 401 the retry listeners call
 * ensureAuthenticated to get a fresh token and dispatch the same request again with tries raised
 * by one. login is what stores the UUID and token that every later call reads, so it has to
 * succeed before the other endpoints can build valid URLs.
 */
package app.network;

import android.content.Context;

import com.wellelio.mittkorkort.CustomApplication;
import com.wellelio.mittkorkort.net.models.AuthBindUserResponse;
import com.wellelio.mittkorkort.net.models.AuthInitResponse;
import com.wellelio.mittkorkort.net.models.AuthTokenResponse;
import com.wellelio.mittkorkort.net.models.AuthUserWebappResponse;
import com.wellelio.mittkorkort.net.models.CityCompetitorsCountResponse;
import com.wellelio.mittkorkort.net.models.DashboardResponse;
import com.wellelio.mittkorkort.net.models.GetPracticeHistoryResponse;
import com.wellelio.mittkorkort.net.models.GetWebTheoryUrlTokenResponse;
import com.wellelio.mittkorkort.net.models.GetWebTheoryUserResponse;
import com.wellelio.mittkorkort.net.models.TheorySyncResponse;
import com.wellelio.mittkorkort.net.models.TheoryTestsData;
import com.wellelio.mittkorkort.net.models.structures.IDrivingExerciseState;
import com.wellelio.mittkorkort.net.models.structures.IProgress;
import com.wellelio.mittkorkort.net.models.structures.ISurvey;
import com.wellelio.mittkorkort.net.models.structures.ITheoryStatisics;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtils;

import prefs.AppPreferences;
import storage.SessionHelper;
import data.StatisticsHelper;

public class ApiClient {
    public static String BOOKING_URL = "https://booking.example";
    public static String API_URL = "https://api.example";
    public static String THEORY_API_URL = "https://theory-api.example";
    public static String FUNCTIONS_URL = "https://functions.example";
    public static String PORTAL_URL = "https://portal.example";
    /**
     * Computed once, when the class initialises, so assigning a new BOOKING_URL later does not
     * change it.
     */
    public final static String CHAT_URL = BOOKING_URL + "/chat";

    // Request methods as understood by the request queue
    private static final int METHOD_GET = Request.Method.GET;
    private static final int METHOD_POST = Request.Method.POST;
    private static final int METHOD_PUT = Request.Method.PUT;

    /**
     * onError receives the Volley error and the response body decoded as a string, which is null
     * when there was no network response or no data.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T response);

        void onError(VolleyError error, String body);
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiClient instance;

    /**
     * Built by newHttpsQueue and used for every URL that begins with "https".
     */
    private RequestQueue httpsQueue;
    /**
     * Built by newDefaultQueue and used for any other URL.
     */
    private RequestQueue defaultQueue;


    private ApiClient() {
        initQueues();
    }

    /**
     * Returns the cached queue unless force is set or none exists yet, in which case a new queue
     * with a custom HurlStack is created and stored.
     */
    private RequestQueue newHttpsQueue(boolean force) {
        if (httpsQueue == null || force) {
            // Applies the TLS socket factory and hostname verifier to every connection
            HurlStack stack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    // The cast assumes an HTTPS URL; queueFor only sends URLs beginning with
                    // "https" here.
                    HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                    try {

                        // A new TlsSocketFactory is built on each call, so one connection can
                        // construct two factories.
                        if (createSslSocketFactory() != null)
                            connection.setSSLSocketFactory(createSslSocketFactory());
                        // The hostname verifier is set even when no socket factory was installed,
                        // as long as nothing above threw.
                        connection.setHostnameVerifier(hostnameVerifier());
                    } catch (Exception ex) {
                        // If building the factory throws, the connection is still returned,
                        // carrying whatever settings were already applied before the failure.
                        ex.printStackTrace();
                    }
                    return connection;
                }
            };
            // Volley.newRequestQueue also starts the queue's dispatcher threads.
            httpsQueue = Volley.newRequestQueue(CustomApplication.getAppContext(), stack);
        }
        return httpsQueue;
    }

    private RequestQueue getHttpsQueue() {
        return newHttpsQueue(false);
    }

    /**
     * Returns a fresh TlsSocketFactory that limits sockets to TLS 1.1 and 1.2.
     */
    private SSLSocketFactory createSslSocketFactory() throws UnrecoverableKeyException, CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
       return new TlsSocketFactory();
    }

    /**
     * The platform's default verifier, which is what HttpsURLConnection uses unless it is told
     * otherwise.
     */
    private HostnameVerifier hostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Builds a queue on Volley's default stack, with the same lazy and force rules as
     * newHttpsQueue.
     */
    private RequestQueue newDefaultQueue(boolean force) {
        if (defaultQueue == null || force) {
            defaultQueue = Volley.newRequestQueue(CustomApplication.getAppContext());
        }
        return defaultQueue;
    }


    /**
     * Synchronized, so concurrent first calls cannot build two clients or two sets of queues.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }


    private RequestQueue getDefaultQueue() {
        return newDefaultQueue(false);
    }


    /**
     * The match is case-sensitive and prefix-only. With the base URLs as shown, every request goes
     * to the HTTPS queue.
     */
    private RequestQueue queueFor(String url) {
        RequestQueue queue;
        if (url.startsWith("https")) {
            queue = getHttpsQueue();
        } else {
            queue = getDefaultQueue();
        }
        return queue;
    }

    /**
     * Called from the constructor. Calling it again replaces both queues with new ones, and later
     * requests go to the new queues.
     */
    public void initQueues() {
        httpsQueue = newHttpsQueue(true);
        defaultQueue = newDefaultQueue(true);
    }


    /**
     * Runs complete in every case. With no stored UUID it runs at once; otherwise it runs after a
     * token request, whether that request succeeds or fails. A new token is stored only on
     * success, so after a failure the caller carries on with the old token.
     */
    public final void ensureAuthenticated(final Runnable complete) {
        if (AppPreferences.getUuid() != null) {
            fetchAuthToken(AppPreferences.getUuid(), new ResponseCallback<AuthTokenResponse>() {
                @Override
                public void onSuccess(AuthTokenResponse response) {
                    AppPreferences.setAppToken(response.appToken);
                    if (complete != null) complete.run();
                }

                @Override
                public void onError(VolleyError error, String body) {
                    if (complete != null) complete.run();
                }
            });
        } else {
            if (complete != null) {
                complete.run();
            }
        }
    }


    /**
     * Custom {@link JSONObject}-based request to send requests to the server.
     *
     * @param jsonObject JSON data to send
     * @param callback   callback for listening to responses
     * @param tries      number of retries already made
     */
    final <T> void dispatchJson(String url, final int method, final JSONObject jsonObject, final HashMap<String, String> headers,
                                String appToken,
                                final ResponseCallback<JSONObject> callback, final int tries) {
        // Copies the caller's headers so adding Authorization does not change their map. The retry
        // listener receives the original map, so each retry builds a new Authorization header from
        // the token current at that moment.
        final HashMap allHeaders = headers == null ? new HashMap<>() : new HashMap<>(headers);

        // With no token the header is still sent, with an empty value, rather than left out.
        allHeaders.put("Authorization", appToken == null ? "" : "Bearer " + appToken);
        // JsonObjectRequest sends jsonObject as the body and parses the reply as a JSONObject;
        // failures go to JsonRetryErrorListener with the current tries.
        Request<JSONObject> jsObjRequest = new JsonObjectRequest(method, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                },
                new JsonRetryErrorListener(this, tries, url, method, jsonObject, headers, callback)
        ) {
            // allHeaders is always non-null here, so the merged map with Authorization is what
            // Volley sends.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (allHeaders != null) {
                    return allHeaders;
                } else {
                    return super.getHeaders();
                }
            }
        };

        // 10 s timeout with one Volley-level resend on timeout. A multiplier of 1.0 makes the
        // timeout 10000 + 10000 × 1.0 = 20000 ms on that resend. This is separate from the 401
        // retries that the error listener counts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Adding the request to the request queue
        queueFor(url).add(jsObjRequest);
    }

    /**
     * Generic class request to send requests to the server.
     *
     * @param data     JSON data to send
     * @param callback callback for listening to responses
     * @param tries    number of retries already made
     * @param <T>      type of the parsed response
     */
    final <T> void dispatchTyped(String url, final int method, final String data, final Class<T> responseType, final HashMap<String, String> headers,
                                 String appToken,
                                 final ResponseCallback<T> callback, final int tries) {
        // Same header merge as dispatchJson: a copy of the caller's map plus Authorization, while
        // the listener keeps the caller's original map.
        final HashMap allHeaders = headers == null ? new HashMap<>() : new HashMap<>(headers);
        allHeaders.put("Authorization", appToken == null ? "" : "Bearer " + appToken);
        // TypedRequest receives the merged headers directly, together with the response class used
        // to turn the reply into T.
        TypedRequest<T> request = new TypedRequest<T>(method, url, data, responseType,
                allHeaders, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onSuccess(response);
            }
        }, new TypedRetryErrorListener(this, tries, url, method, data, responseType, headers, callback));
        // Same timeout and resend policy as dispatchJson: 10 s, then 20 s on the single resend.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Adding the request to the request queue
        queueFor(url).add(request);
    }

    /**
     * Two paths. A device that is not registered gets a new UUID and token from /auth/init and may
     * then bind and prepare a session. A registered device only exchanges its stored UUID for a
     * fresh token. callback gets onSuccess(null) or the error passed through; null is allowed.
     */
    public void login(final Context context, final ResponseCallback<Void> callback) {

        if (!AppPreferences.isRegistered()) {
            initAuth(new ResponseCallback<AuthInitResponse>() {
                @Override
                public void onSuccess(AuthInitResponse response) {
                    // Both values are stored before any follow-up call, because bindUser and the
                    // session setup read the token from AppPreferences.
                    AppPreferences.setUuid(response.UUID);
                    AppPreferences.setAppToken(response.appToken);
                    // Shared completion step: prepares the session and reports success only after
                    // SessionHelper is done.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            SessionHelper.prepareSession(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }
                                }
                            });
                        }
                    };
                    // The user is marked bound if there is stored statistics data or a known auth
                    // user id, whichever branch follows below.
                    if (StatisticsHelper.getStoredCount() > 0 || AppPreferences.getAuthUserId() != null) {
                        AppPreferences.setUserBound(true);
                    }
                    // If an auth user id exists, the device is bound to it first. The session is
                    // prepared whether or not the bind call fails.
                    if (AppPreferences.getAuthUserId() != null) {
                        bindUser(AppPreferences.getAuthUserId(), new ResponseCallback<AuthBindUserResponse>() {
                            @Override
                            public void onSuccess(AuthBindUserResponse response) {
                                runnable.run();
                            }

                            @Override
                            public void onError(VolleyError error, String body) {
                                runnable.run();
                            }
                        });
                    } else if (StatisticsHelper.getStoredCount() > 0) {
                        runnable.run();
                    } else {
                        // A new device with no stored data and no auth user skips session
                        // preparation and reports success at once.
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error, String body) {
                    if (callback != null) {
                        callback.onError(error, body);
                    }
                }
            });
        } else {
            // Registered path: only the token is refreshed and stored; no session preparation runs
            // here.
            fetchAuthToken(AppPreferences.getUuid(), new ResponseCallback<AuthTokenResponse>() {
                @Override
                public void onSuccess(AuthTokenResponse response) {
                    AppPreferences.setAppToken(response.appToken);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onError(VolleyError error, String body) {
                    if (callback != null) {
                        callback.onError(error, body);
                    }
                }
            });
        }
    }

    /**
     * data.id is replaced before posting when it is not a valid practice id, so the request may
     * change the caller's object. On success the id returned by the server is recorded against
     * totalTestCount.
     */
    public void saveTheoryTests(final int totalTestCount, final TheoryTestsData data, final ResponseCallback<TheoryTestsData> callback) {
        if (!TheoryTestsData.isPracticeIdValid(data.id)) {
            data.id = TheoryTestsData.generatePracticeId();
        }
        postTheoryTests(data, new ResponseCallback<TheoryTestsData>() {
            @Override
            public void onSuccess(TheoryTestsData response) {
                // Stores the server's id, which may differ from the one that was sent, before
                // notifying the caller.
                StatisticsHelper.setTheoryTestId(totalTestCount, response.id);
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(VolleyError error, String body) {
                if (callback != null) {
                    callback.onError(error, body);
                }
            }
        });
    }

    /**
     * POSTs the serialized data to /theory/{uuid}/tests with the stored token; the reply is parsed
     * back into TheoryTestsData.
     */
    private void postTheoryTests(TheoryTestsData data, ResponseCallback<TheoryTestsData> callback) {
        String url = API_URL + "/theory/" + AppPreferences.getUuid() + "/tests";
        sendAuthenticated(url, METHOD_POST, JsonUtils.toJson(data), TheoryTestsData.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * date goes into the URL path as a number. The PUT body is just "{}".
     */
    public void setSubscriptionExpiration(long date, ResponseCallback<Void> callback) {
        String url = THEORY_API_URL + "/users/" + AppPreferences.getUuid() + "/" + "subscriptionExpirationDate/" + date;
        JSONObject jsonObj = new JSONObject();
        sendAuthenticated(url, METHOD_PUT, jsonObj.toString(), Void.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * Like most endpoints here, a GET that still passes "{}" as the body text, built from an empty
     * JSONObject.
     */
    public void fetchCurrentTheoryEvent(ResponseCallback<theoryEvent> callback) {
        String url = API_URL + "/theory/" + AppPreferences.getUuid() + "/current";
        JSONObject jsonObj = new JSONObject();
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), theoryEvent.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchTheoryProgress(ResponseCallback<IProgress> callback) {
        String url = API_URL + "/theory/" + AppPreferences.getUuid() + "/progress";
        JSONObject jsonObj = new JSONObject();
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), IProgress.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchTheoryStatistics(ResponseCallback<ITheoryStatisics> callback) {
        String url = API_URL + "/theory/" + AppPreferences.getUuid() + "/statistics";
        JSONObject jsonObj = new JSONObject();
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), ITheoryStatisics.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * eventId is added to the path as given, with no encoding.
     */
    public void fulfillTheoryEvent(String eventId, ResponseCallback<theoryEvent> callback) {
        String url = API_URL + "/theory/" + AppPreferences.getUuid() + "/" + eventId + "/fulfill";
        JSONObject jsonObj = new JSONObject();
        sendAuthenticated(url, METHOD_PUT, jsonObj.toString(), theoryEvent.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchWebTheoryUser(ResponseCallback<GetWebTheoryUserResponse> callback) {
        String url = THEORY_API_URL + "/users/" + AppPreferences.getUuid();
        JSONObject jsonObj = new JSONObject();
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), GetWebTheoryUserResponse.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchWebTheoryUrlToken(ResponseCallback<GetWebTheoryUrlTokenResponse> callback) {
        String url = THEORY_API_URL + "/users/mdao-token/" + AppPreferences.getUuid();
        JSONObject jsonObj = new JSONObject();
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), GetWebTheoryUrlTokenResponse.class, null, AppPreferences.getAppToken(), callback);
    }

    public void syncTheory(ResponseCallback<TheorySyncResponse> callback) {
        String url = API_URL + "/theory/" + AppPreferences.getUuid() + "/sync";
        JSONObject jsonObj = new JSONObject();
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), TheorySyncResponse.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * On success the new web-app token is stored; on error the stored token is set to null.
     * callback runs in both cases.
     */
    public void refreshWebappToken(final Runnable callback) {
        fetchWebappToken(new ResponseCallback<AuthUserWebappResponse>() {
            @Override
            public void onSuccess(AuthUserWebappResponse response) {
                AppPreferences.setWebAppAuthToken(response.webAppAuthToken);
                if (callback != null) callback.run();
            }

            @Override
            public void onError(VolleyError error, String body) {
                AppPreferences.setWebAppAuthToken(null);
                if (callback != null) callback.run();
            }

        });
    }

    /**
     * Posts {"authUserId": …} with the current app token.
     */
    public void bindUser(String authUserId, ResponseCallback<AuthBindUserResponse> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("authUserId", authUserId);
        } catch (JSONException e) {
        }
        sendAuthenticated(API_URL + "/auth/bind/user", METHOD_POST, jsonObj.toString(),
                AuthBindUserResponse.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * Sent without a token, so the Authorization header is empty. The response supplies the UUID
     * and app token that login stores.
     */
    public void initAuth(ResponseCallback<AuthInitResponse> callback) {
        JSONObject jsonObj = new JSONObject();
        sendUnauthenticated(API_URL + "/auth/init", METHOD_POST, jsonObj.toString(),
                AuthInitResponse.class, callback);
    }

    /**
     * Unauthenticated PUT of {"UUID": uuid}. ensureAuthenticated and login use it to obtain a new
     * app token.
     */
    public void fetchAuthToken(String uuid, ResponseCallback<AuthTokenResponse> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("UUID", uuid);
        } catch (JSONException e) {
        }
        sendUnauthenticated(API_URL + "/auth/token", METHOD_PUT, jsonObj.toString(),
                AuthTokenResponse.class, callback);
    }

    public void fetchWebappToken(ResponseCallback<AuthUserWebappResponse> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/auth/token/webapp";
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), AuthUserWebappResponse.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchSurvey(ResponseCallback<ISurvey> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/survey/" + AppPreferences.getUuid();
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), ISurvey.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * Same body as updateSurvey, but sent with POST where updateSurvey uses PUT.
     */
    public void postSurvey(String cityId, boolean privatePractice, boolean professionalInstructor, int preLessonCount, ResponseCallback<ISurvey> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cityId", cityId);
            jsonObj.put("privateInstructorPractice", privatePractice);
            jsonObj.put("professionalInstructorLessons", professionalInstructor);
            jsonObj.put("preDrivingCount", preLessonCount);
        } catch (JSONException e) {
        }
        String url = API_URL + "/survey/" + AppPreferences.getUuid();
        sendAuthenticated(url, METHOD_POST, jsonObj.toString(), ISurvey.class, null, AppPreferences.getAppToken(), callback);
    }

    public void updateSurvey(String cityId, boolean privatePractice, boolean professionalInstructor, int preLessonCount, ResponseCallback<ISurvey> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cityId", cityId);
            jsonObj.put("privateInstructorPractice", privatePractice);
            jsonObj.put("professionalInstructorLessons", professionalInstructor);
            jsonObj.put("preDrivingCount", preLessonCount);
        } catch (JSONException e) {
        }
        String url = API_URL + "/survey/" + AppPreferences.getUuid();
        sendAuthenticated(url, METHOD_PUT, jsonObj.toString(), ISurvey.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchDashboard(ResponseCallback<DashboardResponse> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/dashboard/" + AppPreferences.getUuid();
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), DashboardResponse.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * Goes to the functions base URL keyed by the auth user id, through the JSON path, with
     * firebaseToken as the bearer token in place of the app token. A 401 retry, however, resends
     * with the stored app token.
     */
    public void fetchChats(String firebaseToken, ResponseCallback<JSONObject> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = FUNCTIONS_URL + "/chats/" + AppPreferences.getAuthUserId();
        sendChatRequest(url, METHOD_GET, jsonObj, null, firebaseToken, callback);
    }

    /**
     * cityId is added to the path as given; the URL does not include the device UUID.
     */
    public void fetchCityCompetitors(String cityId, ResponseCallback<CityCompetitorsCountResponse> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/city/" + cityId + "/competitorsCount";
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), CityCompetitorsCountResponse.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchDrivingExercise(String exerciseId, ResponseCallback<IDrivingExerciseState> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/driving/" + AppPreferences.getUuid() + "/" + exerciseId;
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), IDrivingExerciseState.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fulfillDrivingExercise(String exerciseId, ResponseCallback<IDrivingExerciseState> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/driving/" + AppPreferences.getUuid() + "/" + exerciseId + "/fulfill";
        sendAuthenticated(url, METHOD_PUT, jsonObj.toString(), IDrivingExerciseState.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * subtaskId goes into the path and isCompleted goes into the body as {"state": …}.
     */
    public void setDrivingSubtask(String exerciseId, int subtaskId, boolean isCompleted, ResponseCallback<IDrivingExerciseState> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("state", isCompleted);
        } catch (JSONException e) {
        }
        String url = API_URL + "/driving/" + AppPreferences.getUuid() + "/" + exerciseId + "/subtask/" + subtaskId;
        sendAuthenticated(url, METHOD_PUT, jsonObj.toString(), IDrivingExerciseState.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchCurrentPractice(ResponseCallback<IUserPractice> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/practice/" + AppPreferences.getUuid() + "/current";
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), IUserPractice.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchPracticeHistory(ResponseCallback<GetPracticeHistoryResponse> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/practice/" + AppPreferences.getUuid() + "/history";
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), GetPracticeHistoryResponse.class, null, AppPreferences.getAppToken(), callback);
    }

    public void fetchPracticeProgress(ResponseCallback<IProgress> callback) {
        JSONObject jsonObj = new JSONObject();
        String url = API_URL + "/practice/" + AppPreferences.getUuid() + "/progress";
        sendAuthenticated(url, METHOD_GET, jsonObj.toString(), IProgress.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * Sends a POST with an empty "{}" body to the same current-practice URL that updatePractice
     * uses.
     */
    public void fetchPractice(ResponseCallback<IUserPractice> callback) {
        updatePractice(null, null, callback);
    }

    /**
     * Only non-null arguments become body fields. With both null the body is "{}"; with isSkipped
     * = true and no result it is {"isSkipped":true}.
     */
    public void updatePractice(Boolean isSkipped, Object result, ResponseCallback<IUserPractice> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            if (isSkipped != null) {
                jsonObj.put("isSkipped", isSkipped);
            }
            if (result != null) {
                jsonObj.put("result", result);
            }
        } catch (JSONException e) {
        }
        String url = API_URL + "/practice/" + AppPreferences.getUuid() + "/current";
        sendAuthenticated(url, METHOD_POST, jsonObj.toString(), IUserPractice.class, null, AppPreferences.getAppToken(), callback);
    }

    /**
     * Passes a null token and no extra headers, so the request carries an empty Authorization
     * value.
     */
    private <T> void sendUnauthenticated(String url, int method, String text, final Class<T> responseType, ResponseCallback<T> callback) {
        sendAuthenticated(url, method, text, responseType, null, null, callback);
    }

    /**
     * Every typed request starts with tries = 0, which allows up to two repeats after a 401.
     */
    private <T> void sendAuthenticated(String url, int method, String text, final Class<T> responseType, HashMap<String, String> headers, String appToken, ResponseCallback<T> callback) {
        dispatchTyped(url, method, text, responseType, headers, appToken, callback, 0);
    }

    /**
     * Starts a raw-JSON request with tries = 0, using the given token as the bearer value.
     */
    private <T> void sendChatRequest(String url, int method, JSONObject jsonObj, HashMap<String, String> headers, String firebaseToken, ResponseCallback<JSONObject> callback) {
        dispatchJson(url, method, jsonObj, headers, firebaseToken, callback, 0);
    }

}
