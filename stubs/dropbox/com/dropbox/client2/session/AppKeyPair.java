// Stand-in for the Dropbox SDK (served by no registry): the members DropBoxActivity calls.
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
