package com.app.client.ui;

/** Holds the look and the meaning a notification is shown with. */
public abstract class NotificationBase {
    public enum Style { Achievement, Foreground }

    public enum Kind { Success, None }
}
