/*
 * Stand-in for the Flutter embedding's activity binding type.
 */
package u5;

public interface b_2 {
}
