package com.braradex.braradex.webtv.pallycon;

import android.content.Context;

import com.braradex.braradex.webtv.util.Utils;

import java.io.File;

/**
 * Where protected files are kept: a finished download is the item itself; while it downloads, it
 * is written beside it under a temporary name.
 */
public class DemoLibrary {

    private static final String FOLDER = "ncg";
    private static final String DOWNLOADING_SUFFIX = ".download";

    public static String getItemPath(String fileName) {
        return new File(folder(), fileName).getAbsolutePath();
    }

    public static String getDonwloadPath(String fileName) {
        return getItemPath(fileName) + DOWNLOADING_SUFFIX;
    }

    private static File folder() {
        Context context = Utils.getContext();
        File base = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        File folder = new File(base, FOLDER);
        folder.mkdirs();
        return folder;
    }
}
