/*
 * Stand-in for Flutter's method call: the method name and its arguments.
 */
package x5;

public class o_2 {

    public final String a;
    public final Object b;

    public o_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
