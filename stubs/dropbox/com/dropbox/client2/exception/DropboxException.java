// Stand-in for the Dropbox SDK (served by no registry): the members DropBoxActivity calls.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    private static final long serialVersionUID = 1L;

    public DropboxException(String message) {
        super(message);
    }
}
