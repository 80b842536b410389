/*
 * Base for tap callbacks; onTap does nothing unless a subclass overrides it.
 */
package com.app.profile;

public abstract class TapHandler {

    public void onTap() {
    }
}
