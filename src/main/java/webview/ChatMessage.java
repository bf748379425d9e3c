/*
 * A plain record of one chat message: numeric id, text and sender. Each service keeps the last one
 * it saw.
 */
package webview;

public final class ChatMessage {
    public long id;
    public String text;
    public String sender;
}
