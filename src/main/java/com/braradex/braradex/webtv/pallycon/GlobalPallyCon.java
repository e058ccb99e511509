package com.braradex.braradex.webtv.pallycon;

/**
 * The DRM state the player shares: the protected file to play, the file being downloaded and
 * whether its download has completed.
 */
public class GlobalPallyCon {

    private static final GlobalPallyCon instance = new GlobalPallyCon();

    public String mNcgFilePath = "";
    public String mNcgFileNameForDownloading = "";
    public boolean mDownloadCompleted = false;

    private GlobalPallyCon() {
    }

    public static GlobalPallyCon getInstance() {
        return instance;
    }
}
