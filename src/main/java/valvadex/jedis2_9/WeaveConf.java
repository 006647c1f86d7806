/*
 * Holds the plugin's settings as static fields read by Connection and JedisValvaDexAgent. The
 * static initializer loads them from Configure, registers the "jedis-2.9.0" text under its hash
 * JEDIS, and subscribes config() to ConfObserver so later configuration changes reload the values.
 * message() adds a timed MessageStep to the current trace profile.
 */
package valvadex.jedis2_9;

import valvadex.agent.Configure;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.conf.ConfObserver;
import valvadex.lang.step.MessageStep;
import valvadex.util.HashUtil;

public class WeaveConf {		

	public static String weaving_plugin_title = "weaving@jedis-2.9.0";
	public static int trace_jedis_basetime = 100;
	public static boolean trace_redis_jedis_param_enabled = false;
	public static boolean trace_redis_jedis_param_key_enabled = false;
	public static int JEDIS;
	public static String jedis_pool_category;
	public static boolean debug_jedis_enabled;

	/**
	 * Does nothing without a local trace context; the step starts at the context's elapsed time at
	 * call and elapsed is narrowed to int.
	 */
	public static void message(String message, long elapsed) {
		TraceContext ctx = TraceContextManager.getLocalContext();
		if (ctx != null) {
			MessageStep step = new MessageStep();
			step.start_time = ctx.getElapsedTime();
			step.hash = JEDIS;
			step.time = (int) elapsed;
			step.desc = message;
			ctx.profile.add(step);
		}
	}

	static {
		// Any failure here is swallowed; if config() throws, the fields keep their declared
		// defaults, JEDIS stays 0 and jedis_pool_category stays null.
		try {
			config();
			JEDIS = HashUtil.hash("jedis-2.9.0");
			DataTextAgent.MESSAGE.add(JEDIS, "jedis-2.9.0");
			ConfObserver.add(weaving_plugin_title, new Runnable() {
				@Override
				public void run() {
					config();
				}
			});
		} catch (Throwable e) {
		}
	}

	protected static void config() {
		Configure conf = Configure.getInstance();
		// Defaults repeat the field initialisers, so a missing key gives the same behaviour as
		// before configuration was read.
		trace_jedis_basetime = conf.getInt("trace_jedis_basetime", 100);
		trace_redis_jedis_param_enabled = conf.getBoolean("trace_redis_jedis_param_enabled", false);
		trace_redis_jedis_param_key_enabled = conf.getBoolean("trace_redis_jedis_param_key_enabled", false);
		jedis_pool_category = conf.getValue("jedis_pool_category", "redis_jedis_pool");

		debug_jedis_enabled = conf.getBoolean("debug_jedis_enabled", false);
	}
}
