/*
 * Booking read from an untyped map; the accessors cast the stored id, user id and date values to
 * strings.
 */
package com.wellelio.mittkorkort.net.models.structures;

import java.util.HashMap;

public class IBooking extends HashMap<String, Object> {
    public String id() {
        return (String) get("id");
    }

    public String userId() {
        return (String) get("userId");
    }

    public String date() {
        return (String) get("date");
    }
}
