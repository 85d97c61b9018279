/*
 * Reply for one theory event: its id, fulfilled flag, user id and untyped extra data.
 */
package com.wellelio.mittkorkort.net.models;

public class TheoryGetEventResponse {
    public String theoryEventId;
    public Boolean fulfilled;
    public String userId;
    public Object extraData;    // can be null
}
