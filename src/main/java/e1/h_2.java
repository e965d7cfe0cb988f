/*
 * Kills a process that PushKitPlugin gave up waiting for, used from SDK 26 on.
 */
package e1;

public final class h_2 {

    private h_2() {
    }

    public static void x(Process process) {
        process.destroyForcibly();
    }
}
