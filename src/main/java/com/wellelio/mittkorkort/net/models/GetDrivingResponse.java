/*
 * Array reply typed as a list of driving exercise state maps.
 */
package com.wellelio.mittkorkort.net.models;

import com.wellelio.mittkorkort.net.models.structures.IDrivingExerciseState;

import java.util.ArrayList;

public class GetDrivingResponse extends ArrayList<IDrivingExerciseState> {
}
