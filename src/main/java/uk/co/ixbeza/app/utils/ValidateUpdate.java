package uk.co.ixbeza.app.utils;

/**
 * The server's answer to a game version check: the current version of the game and whether
 * players may skip the update.
 */
public class ValidateUpdate {
    /**
     * Until set, the version is 0 and permitSkip is false, so an unset answer never permits a
     * skip.
     */
    private long version;
    private boolean permitSkip;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public boolean isPermitSkip() {
        return permitSkip;
    }

    public void setPermitSkip(boolean permitSkip) {
        this.permitSkip = permitSkip;
    }
}
