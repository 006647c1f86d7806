// Stand-in of the valvadex agent's OriginMethod: the weaving replaces its calls.
package valvadex.agent.api.weaving;

public class OriginMethod {
	public static Object call() {
		return null;
	}
}
