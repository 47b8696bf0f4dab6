package uk.co.ixbeza.app.utils;

/**
 * Exception thrown when Vuforia setup fails due to missing or invalid configuration.
 */
public class VuforiaSetupException extends Exception {
    /**
     * Carries a readable reason for a failed Vuforia setup.
     */
    public VuforiaSetupException(String message) {
        super(message);
    }
    
    public VuforiaSetupException(String message, Throwable cause) {
        super(message, cause);
    }
}
