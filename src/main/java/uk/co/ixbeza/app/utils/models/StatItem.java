package uk.co.ixbeza.app.utils.models;

/**
 * One row of the diagnostics list: a label and its current value.
 */
public class StatItem {
    /**
     * Both fields are package-visible and stay null until their setters are called.
     */
    String title;
    String info;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
