/*
 * Checks, against a Redis server on localhost:6379, which step the woven Jedis records in the
 * thread's trace context for each command. A test sets the two static switches on WeaveConf,
 * starts a context, runs commands and ends the context. It then reads SqlStep objects from the
 * context's profile list, which it can still read after end() has unbound the context. The
 * switches are static, so values set here stay in force for any test that runs later.
 */
package redis.clients.jedis;

import static org.junit.Assert.*;

import org.junit.Test;

import redis.clients.jedis.exceptions.JedisConnectionException;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.jedis2_9.WeaveConf;
import valvadex.lang.step.SqlStep;

public class ConnectionTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own connection
	 * to the same server.
	 */
	private final Jedis jedis = new Jedis("localhost", 6379);

	/**
	 * The first argument turns on recording of keys only, the second turns on recording of all
	 * arguments.
	 */
	private static void flags(boolean key, boolean full) {
		WeaveConf.trace_redis_jedis_param_key_enabled = key;
		WeaveConf.trace_redis_jedis_param_enabled = full;
	}

	@Test
	public void recordsCommandsAsTheFlagsSay() {
		// Each row is {key switch, full switch}, tried in this order against the same SET and GET.
		boolean[][] flags = { { false, false }, { true, false }, { false, true }, { true, true } };
		// Rows 3 and 4 match, so the test expects the full switch to win over the key switch, e.g.
		// {true, true} still gives "k,v".
		String[][] expected = { { "SET", null }, { "SET ?", "k" }, { "SET ?,?", "k,v" }, { "SET ?,?", "k,v" } };
		for (int i = 0; i < flags.length; i++) {
			flags(flags[i][0], flags[i][1]);
			// Binds a fresh context to this thread, so steps from the earlier loop pass don't leak
			// into this one.
			TraceContext ctx = TraceContextManager.start();
			jedis.set("k", "v");
			assertEquals("v", jedis.get("k"));
			TraceContextManager.end();
			// Index 0 is the SET, since it is the first command in this context and the GET is
			// recorded after it.
			SqlStep step = (SqlStep) ctx.profile.get(0);
			assertEquals(expected[i][0], step.sql);
			assertEquals(expected[i][1], step.param);
			// The db field is expected to hold host and port joined by a colon.
			assertEquals("localhost:6379", step.db);
		}
		// end() must leave no context bound, or later commands on this thread would keep adding
		// steps to the old profile.
		assertNull(TraceContextManager.getLocalContext());
		// Commands with no context bound are still expected to run normally and return the
		// server's reply.
		assertEquals("OK", jedis.set("k", "w"));
	}

	@Test
	public void commandWithoutArgumentsRecordsItsNameAlone() {
		flags(false, true);
		TraceContext ctx = TraceContextManager.start();
		assertEquals("PONG", jedis.ping());
		TraceContextManager.end();
		// One step is expected ahead of the PING, so the PING is read from index 1.
		assertEquals(2, ctx.profile.size());
		SqlStep step = (SqlStep) ctx.profile.get(1);
		assertEquals("PING", step.sql);
		// PING has no arguments, so even with the full switch on the param stays null.
		assertNull(step.param);
	}

	@Test
	public void failedCommandIsRethrownAndRecorded() {
		TraceContext ctx = TraceContextManager.start();
		JedisConnectionException thrown = null;
		try {
			// Nothing is expected to listen on port 1, so the connect fails and throws.
			new Jedis("localhost", 1).ping();
		} catch (JedisConnectionException e) {
			thrown = e;
		}
		TraceContextManager.end();
		assertNotNull(thrown);
		// assertSame needs the very exception the caller saw to be stored in the step, not a copy
		// or a wrapper.
		assertSame(thrown, ((SqlStep) ctx.profile.get(0)).error);
	}
}
