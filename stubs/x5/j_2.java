/*
 * Stand-in for Flutter's event channel: registers a stream handler under its name.
 */
package x5;

public class j_2 {

    private final Messenger messenger;
    private final String name;

    public j_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the stream handler; null removes it. */
    public void a(i handler) {
        if (handler == null) {
            messenger.streamHandlers.remove(name);
        } else {
            messenger.streamHandlers.put(name, handler);
        }
    }
}
