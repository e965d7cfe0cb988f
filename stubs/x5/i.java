/*
 * Stand-in for Flutter's event-channel stream handler.
 */
package x5;

public interface i {

    void onListen(Object arguments, g_2 events);

    void onCancel(Object arguments);
}
