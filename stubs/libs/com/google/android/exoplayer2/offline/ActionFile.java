// Stand-in for ExoPlayer 2.9's ActionFile (not the real library).
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps download actions in a file. The format is the stand-in's own: an int version (0), an int
 * count, then per action its Uri (UTF) and its remove flag (boolean).
 */
public final class ActionFile {

    private static final int VERSION = 0;

    private final File file;

    public ActionFile(File file) {
        this.file = file;
    }

    /** The stored actions; none when the file does not exist. */
    public DownloadAction[] load() throws IOException {
        if (!file.exists()) {
            return new DownloadAction[0];
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int version = in.readInt();
            if (version != VERSION) {
                throw new IOException("Unsupported action file version " + version);
            }
            int count = in.readInt();
            if (count < 0) {
                throw new IOException("Bad action count " + count);
            }
            DownloadAction[] actions = new DownloadAction[count];
            for (int i = 0; i < count; i++) {
                Uri uri = Uri.parse(in.readUTF());
                actions[i] = new DownloadAction(uri, in.readBoolean());
            }
            return actions;
        }
    }

    /** Replaces the stored actions with these (written to a temporary file, then renamed over the file). */
    public void store(DownloadAction... actions) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File temp = new File(file.getPath() + ".new");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(temp))) {
            out.writeInt(VERSION);
            out.writeInt(actions.length);
            for (DownloadAction action : actions) {
                out.writeUTF(action.getUri().toString());
                out.writeBoolean(action.isRemoveAction());
            }
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot write " + file);
        }
    }
}
