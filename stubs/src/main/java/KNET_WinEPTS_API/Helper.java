/*
 * Stand-in for KNET_WinEPTS_API.Helper of the KNET WinEPTS client library: debug switch and message output.
 * JDK only.
 */
package KNET_WinEPTS_API;

public class Helper {

	public static boolean DebugLog = false;

	public static void error(String message) {
		System.err.println("[WinEPTS] ERROR " + message);
	}

	public static void debug(String message) {
		if (DebugLog) {
			System.out.println("[WinEPTS] " + message);
		}
	}
}
