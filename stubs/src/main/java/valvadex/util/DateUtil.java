// Stand-in of the valvadex agent's DateUtil.
package valvadex.util;

public class DateUtil {
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public static long nanoToMillis() {
		return System.nanoTime() / 1000000;
	}
}
