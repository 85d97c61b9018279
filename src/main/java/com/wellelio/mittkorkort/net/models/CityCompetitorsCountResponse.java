/*
 * Carries one competitor count; as a primitive int it defaults to 0 when unset.
 */
package com.wellelio.mittkorkort.net.models;

public class CityCompetitorsCountResponse {
    public int competitorsCount;
}
