/*
 * Stand-in for Flutter's event sink.
 */
package x5;

public interface g_2 {

    /** Sends one event. */
    void a(Object event);
}
