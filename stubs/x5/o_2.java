/*
 * Stand-in for Flutter's method call: the method name and its arguments.
 */
package x5;

public class o_2 {

    public final String a;
    public final Object b;

    public o_2(String a, Object b) {
        this.a = a;
        this.b = b;
    }
}
