/*
 * Array reply typed as a list of user practice entries.
 */
package com.wellelio.mittkorkort.net.models;

import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

import java.util.ArrayList;

public class GetPracticeHistoryResponse extends ArrayList<IUserPractice> {
}
