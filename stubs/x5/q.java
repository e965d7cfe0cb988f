/*
 * Stand-in for Flutter's method-call reply.
 */
package x5;

public interface q {

    /** Success. */
    void a(Object result);

    /** Not implemented. */
    void b();

    /** Error. */
    void c(String code, String message, Object details);
}
