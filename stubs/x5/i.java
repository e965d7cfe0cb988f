/*
 * Stand-in for Flutter's event-channel stream handler.
 */
package x5;

public interface i {

    void onListen(Object arguments, g_2 sink);

    void onCancel(Object arguments);
}
