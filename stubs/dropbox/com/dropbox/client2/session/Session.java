// Stand-in for the Dropbox SDK (served by no registry): the members DropBoxActivity calls.
package com.dropbox.client2.session;

public interface Session {
    enum AccessType { APP_FOLDER, DROPBOX }
}
