/*
 * Holds a title and message text that stay fixed after construction, plus an actor id and a
 * message flag that setters can change later; setMessage changes only that flag, never the message
 * text.
 */
package uk.co.ixbeza.app.utils.models;

public class MessageEvent {
    final String title;
    final String message;
    int actorId;
    boolean isMessage;

    public MessageEvent(String title, String message, int actorId, boolean isMessage) {
        this.title = title;
        this.message = message;
        this.actorId = actorId;
        this.isMessage = isMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() { return message; }

    public int getActorId() { return actorId; }

    public void setActorId(int actorId) {
        this.actorId = actorId;
    }

    public boolean isMessage() {
        return isMessage;
    }

    public void setMessage(boolean message) {
        isMessage = message;
    }
}
