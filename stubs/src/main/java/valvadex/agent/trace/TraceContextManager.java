// Stand-in of the valvadex agent's TraceContextManager.
package valvadex.agent.trace;

public class TraceContextManager {
	private static final ThreadLocal<TraceContext> local = new ThreadLocal<TraceContext>();

	public static TraceContext getLocalContext() {
		return local.get();
	}

	public static TraceContext start() {
		TraceContext ctx = new TraceContext();
		local.set(ctx);
		return ctx;
	}

	/** Unbinds the transaction and prints its steps, the stand-in of sending the profile to the collector. */
	public static void end() {
		TraceContext ctx = local.get();
		local.remove();
		for (Object step : ctx.profile) {
			System.out.println(step);
		}
	}
}
