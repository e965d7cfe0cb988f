/*
 * Stand-in for Flutter's method channel: registers a method-call handler under its name.
 */
package x5;

public class r_2 {

    private final Messenger messenger;
    private final String name;

    public r_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler; null removes it. */
    public void b(p_2 handler) {
        if (handler == null) {
            messenger.methodHandlers.remove(name);
        } else {
            messenger.methodHandlers.put(name, handler);
        }
    }
}
