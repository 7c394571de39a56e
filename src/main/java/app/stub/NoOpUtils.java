/*
 * Holds two static helpers: one that does nothing and one that always returns false.
 */
package app.stub;

public class NoOpUtils {
	public static void doNothing (){};
	
	public static boolean alwaysFalse() { return false;}

}
