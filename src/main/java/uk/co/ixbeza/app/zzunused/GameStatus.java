/*
 * Four fixed status values; the enum has no fields or methods.
 */
package uk.co.ixbeza.app.zzunused;

public enum GameStatus {
    PENDING_RESPONSES, PENDING_UPLOADS, UP_TO_DATE, DISCONNECTED
}
