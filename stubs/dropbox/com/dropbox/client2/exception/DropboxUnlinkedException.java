// Stand-in for the Dropbox SDK (served by no registry): the members DropBoxActivity calls.
package com.dropbox.client2.exception;

/** Thrown when a call needs an account and the session holds no access token. */
public class DropboxUnlinkedException extends DropboxException {
    private static final long serialVersionUID = 1L;

    public DropboxUnlinkedException() {
        super("No account is linked");
    }
}
