// Stand-in of the valvadex agent's Logger: prints to standard out.
package valvadex.agent;

public class Logger {
	public static void println(String id, String message) {
		println("[" + id + "] " + message);
	}

	public static void println(String message) {
		System.out.println(message);
	}
}
