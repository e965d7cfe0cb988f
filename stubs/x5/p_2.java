/*
 * Stand-in for Flutter's method-call handler.
 */
package x5;

public interface p_2 {

    void onMethodCall(o_2 call, q result);
}
