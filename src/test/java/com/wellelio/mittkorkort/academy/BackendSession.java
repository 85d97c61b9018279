/*
 * Starts the local test backend and signs a new user in through ApiClient.login. It blocks until
 * the login answer arrives, then returns the backend for the caller to stop.
 */
package com.wellelio.mittkorkort.academy;

import org.robolectric.RuntimeEnvironment;

import app.network.ApiClient;
import app.network.TestBackend;
import backend.BackendStandIn;

/**
 * Test helper: the backend stand-in with a new user signed in, as on the app's first start.
 */
public class BackendSession {

    public static BackendStandIn startSignedIn() throws Exception {
        BackendStandIn backend = TestBackend.start();
        TestBackend.Result<Void> login = new TestBackend.Result<>();
        ApiClient.getInstance().login(RuntimeEnvironment.getApplication(), login);
        login.await();
        return backend;
    }
}
