// Stand-in of the valvadex agent's AnsiPrint.
package valvadex.util;

public class AnsiPrint {
	public static String yellow(String text) {
		return "\u001b[33m" + text + "\u001b[0m";
	}
}
