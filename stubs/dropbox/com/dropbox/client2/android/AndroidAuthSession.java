// Stand-in for the Dropbox SDK (served by no registry). Sign-in is a plain stand-in: it
// succeeds at once and hands out a fresh token pair. The account's app folder is a real local
// folder, dropbox/ under the external storage.
package com.dropbox.client2.android;

import android.content.Context;
import android.os.Environment;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.util.UUID;

public class AndroidAuthSession implements Session {
    private AccessTokenPair accessTokenPair;
    private boolean authenticated;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
    }

    public void startAuthentication(Context context) {
        authenticated = true;
    }

    public boolean authenticationSuccessful() {
        return authenticated;
    }

    public void finishAuthentication() {
        if (!authenticated) throw new IllegalStateException("Authentication not finished");
        authenticated = false;
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public boolean isLinked() {
        return accessTokenPair != null && accessTokenPair.key.trim().length() > 0;
    }

    public File getAppFolder() {
        return new File(Environment.getExternalStorageDirectory(), "dropbox");
    }
}
