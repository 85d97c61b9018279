/*
 * One practice entry with its type, data map, creation time and finish flags, plus content whose
 * message has placeholders that can be filled in.
 */
package com.wellelio.mittkorkort.net.models.structures;

public class IUserPractice {

    public String id;
    public String type;     // practice type
    public IDataObject data;
    public String createdAt;
    public Boolean finished;
    public ContentData content;
    public Boolean hasPracticeDone;

    public class ContentData {
        public ITranslation message;
        public IPlaceholdersTranslation placeholders;
        public String mime;
    }
}
