/*
 * Holds an app token string and a UUID string from a reply.
 */
package com.wellelio.mittkorkort.net.models;

public class AuthTokenResponse {
    public String appToken;
    public String UUID;
}
