/*
 * Carries a single web app authentication token string from a response.
 */
package com.wellelio.mittkorkort.net.models;

public class AuthUserWebappResponse {
    public String webAppAuthToken;
}
