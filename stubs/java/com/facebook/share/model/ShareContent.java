/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: the base of what a
 * dialog shows. Each kind checks itself and writes itself into the intent for the Facebook app.
 */
package com.facebook.share.model;

import android.content.Intent;

import com.facebook.FacebookException;

public abstract class ShareContent {

    /** Throws FacebookException when the content cannot be shared. */
    public abstract void putInto(Intent intent) throws FacebookException;
}
