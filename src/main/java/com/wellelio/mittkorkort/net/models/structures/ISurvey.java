/*
 * Survey answers for a user and a city, with an optional result code and error text.
 */
package com.wellelio.mittkorkort.net.models.structures;

public class ISurvey {
    public String userId;
    public String cityId;
    public Integer code;
    public String error;
    public Boolean privateInstructorPractice;
    public Boolean professionalInstructorLessons;
}
