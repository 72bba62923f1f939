package com.albevo.coop.plan;

/** Stage of the site the main builder is on - drives what helpers may do there. */
public enum MainStage {
    /** Not a build stage, or unknown. */
    OTHER,
    /** Main is clearing the site - helpers may break blocks. */
    CLEAR,
    /** Main is placing the frame. */
    FRAME,
    /** Main is placing solid blocks. */
    SOLID,
    /** Main is placing the remaining blocks - helpers leave it alone. */
    LATER,
}
