/*
 * Stand-in for the Flutter embedding's plugin interface: the engine calls these when it loads and
 * drops a plugin.
 */
package t5;

public interface b_2 {

    void onAttachedToEngine(a_2 binding);

    void onDetachedFromEngine(a_2 binding);
}
