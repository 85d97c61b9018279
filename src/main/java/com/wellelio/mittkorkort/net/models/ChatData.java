/*
 * Summary of one chat with its title, last message, timestamp and unread count, plus nested
 * instructor details; the boxed fields can be null.
 */
package com.wellelio.mittkorkort.net.models;

public class ChatData {

    public String id;
    public String title;
    public String lastMessage;
    public Long timestamp;
    public Integer unreadCount;
    public InstructorData instructor;

    public class InstructorData {
        public String name;
        public String email;
        public String picturePath;
    }
}
