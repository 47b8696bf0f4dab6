/*
 * Unchecked exception with no fields, message or constructors of its own.
 */
package uk.co.ixbeza.app.data.network;

public class GameNotFoundException extends RuntimeException {
}
