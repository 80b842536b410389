package com.app.client.model;

/** An unlocked achievement as a notification shows it; iconUrl may be null. */
public class Achievement {
    public String title;
    public int points;
    public String iconUrl;
}
