// Stand-in of the valvadex agent's IntEnumer.
package valvadex.util;

public interface IntEnumer {
	boolean hasMoreElements();

	int nextInt();
}
