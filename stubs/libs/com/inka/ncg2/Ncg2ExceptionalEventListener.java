// Stand-in for the INKA NCG2 DRM agent (com.inka.ncg2): the type of listener Ncg2Agent.setExceptionalEventListener takes.
package com.inka.ncg2;

/** Receives the agent's exceptional events. This stand-in raises none, so the interface has no method. */
public interface Ncg2ExceptionalEventListener {
}
