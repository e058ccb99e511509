// Stand-in for the INKA NCG2 DRM agent (com.inka.ncg2): the error every licence and playback call raises.
package com.inka.ncg2;

/** A DRM failure. */
public class Ncg2Exception extends Exception {
    private static final long serialVersionUID = 1L;

    public Ncg2Exception(String message) {
        super(message);
    }
}
