/*
 * The host app's launcher activity, which the Flutter engine would run in.
 */
package io.github.evritia.push_kit.example;

import android.app.Activity;

public class MainActivity extends Activity {
}
