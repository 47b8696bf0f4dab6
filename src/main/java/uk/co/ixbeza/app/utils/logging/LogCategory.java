package uk.co.ixbeza.app.utils.logging;

/** The area a log line belongs to; it becomes the line's tag. */
public enum LogCategory {
    /**
     * The constant's name follows "WG_" in the log tag, e.g. WG_NETWORK.
     */
    APP, DATABASE, ERROR, FILE, GAME, MEDIA, NETWORK, UI, VUFORIA
}
