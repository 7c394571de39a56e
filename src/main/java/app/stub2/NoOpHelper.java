/*
 * Static helpers that do nothing; isDisabled reports false on every call.
 */
package app.stub2;

public class NoOpHelper {
    public static void noOp() {}
    public static boolean isDisabled() {
        return false;
    }
}
