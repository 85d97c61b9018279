package com.wellelio.mittkorkort.net.models.structures;

/**
 * Boxed counts stay null when the response leaves them out.
 */
public class IProgress {
    public Integer total;           // total class value / all tests
    public Integer finished;        // all finished tests
    public Integer onTrackFinished; // finished and on track tests
}
