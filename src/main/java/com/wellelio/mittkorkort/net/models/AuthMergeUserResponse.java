package com.wellelio.mittkorkort.net.models;

/**
 * Field names must match the JSON keys exactly, including upper-case UUID.
 */
public class AuthMergeUserResponse {
    public String appToken;     // user authentication token
    public String UUID;         // user unique id
}
