// Stand-in for the Dropbox SDK (served by no registry): the members DropBoxActivity calls.
// Files are really kept, in the session's local app folder.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public Entry putFile(String path, InputStream inputStream, long length, String parentRev, Object listener)
            throws DropboxException {
        File file = file(path);
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                copy(inputStream, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
        return new Entry(file);
    }

    public DropboxFileInfo getFile(String path, String rev, OutputStream outputStream, Object listener)
            throws DropboxException {
        File file = file(path);
        if (!file.isFile()) throw new DropboxException("Not found: " + path);
        try {
            InputStream in = new FileInputStream(file);
            try {
                copy(in, outputStream);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DropboxException(e.getMessage());
        }
        return new DropboxFileInfo(new Entry(file));
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File folder = file(path);
        Entry entry = new Entry(folder);
        File[] files = folder.listFiles();
        if (list && files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length && i < fileLimit; i++)
                entry.contents.add(new Entry(files[i]));
        }
        return entry;
    }

    private File file(String path) throws DropboxUnlinkedException {
        if (!session.isLinked()) throw new DropboxUnlinkedException();
        return new File(session.getAppFolder(), path);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;)
            out.write(buffer, 0, n);
    }

    public static class Entry {
        public final String path;
        public final String rev;
        public final boolean isDeleted = false;
        public final List<Entry> contents = new ArrayList<Entry>();

        Entry(File file) {
            path = file.getPath();
            rev = Long.toHexString(file.lastModified());
        }

        public String fileName() {
            return new File(path).getName();
        }
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }
}
