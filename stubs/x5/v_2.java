/*
 * Stand-in for Flutter's permission-result listener on the activity binding.
 */
package x5;

public interface v_2 {

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
