/*
 * Wraps a TheorySyncResponse under a single data field.
 */
package com.wellelio.mittkorkort.net.models;

public class TheorySyncPostData {
    public TheorySyncResponse data;
}
