// Stand-in for the INKA NCG2 DRM agent (com.inka.ncg2): the local proxy that would serve decrypted streams.
package com.inka.ncg2;

/** Without a licence there is nothing to decrypt: every playback URL request is refused. */
public class Ncg2LocalWebServer {

    Ncg2LocalWebServer() {
    }

    public String addHttpLiveStreamUrlForPlayback(String url, boolean prepare) throws Ncg2Exception {
        throw new Ncg2Exception("No licence for " + url + ": the licence server refused it");
    }
}
