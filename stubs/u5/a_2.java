/*
 * Stand-in for the Flutter embedding's activity-aware plugin interface.
 */
package u5;

public interface a_2 {

    void onAttachedToActivity(b_2 binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(b_2 binding);

    void onDetachedFromActivity();
}
