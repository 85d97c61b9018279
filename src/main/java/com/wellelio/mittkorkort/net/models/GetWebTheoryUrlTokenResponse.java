/*
 * Status flag plus a single data string returned by the call.
 */
package com.wellelio.mittkorkort.net.models;

public class GetWebTheoryUrlTokenResponse {
    public boolean status;
    public String data;
}
