/*
 * Checks three behaviours of WeaveConf. A changed settings file must reach its switches, message()
 * must add a step only when the thread has a trace context, and pool counts must not be sent while
 * the agent's OID is 0. The tests need a Redis server on localhost:6379 and the system property
 * valvadex.config naming a writable file, which the first test overwrites. Timing rests on sleeps,
 * so the pool test alone takes about 11 seconds.
 */
package valvadex.jedis2_9;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import valvadex.agent.SecurityMaster;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.step.MessageStep;
import valvadex.lang.step.SqlStep;

public class WeaveConfTest {
	@Test
	public void changedSettingsFileChangesTheNextRecord() throws Exception {
		WeaveConf.trace_redis_jedis_param_enabled = false;
		WeaveConf.trace_redis_jedis_param_key_enabled = false;
		// Files.write truncates, so any other settings in this file are gone for later tests.
		Files.write(Paths.get(System.getProperty("valvadex.config")), "trace_redis_jedis_param_key_enabled=true".getBytes());
		// The stub Configure checks the file's modification time once a second, so this polls 30 ×
		// 100 ms = 3 s. It stops as soon as the switch flips; if it never does, the assertion
		// below fails.
		for (int i = 0; i < 30 && !WeaveConf.trace_redis_jedis_param_key_enabled; i++) {
			Thread.sleep(100);
		}
		TraceContext ctx = TraceContextManager.start();
		new Jedis("localhost", 6379).set("k", "v");
		TraceContextManager.end();
		// Key switch on and full switch off gives one placeholder for the single key.
		assertEquals("SET ?", ((SqlStep) ctx.profile.get(0)).sql);
	}

	@Test
	public void messageAddsAStepOnlyInsideATransaction() {
		// With no context bound on this thread, this call is expected to add nothing anywhere.
		WeaveConf.message("outside", 1);
		TraceContext ctx = TraceContextManager.start();
		WeaveConf.message("inside", 7);
		TraceContextManager.end();
		// Only the inside call counts, which proves the outside call was dropped.
		assertEquals(1, ctx.profile.size());
		MessageStep step = (MessageStep) ctx.profile.get(0);
		assertEquals("inside", step.desc);
		assertEquals(7, step.time);
		// The step stores a hash, and the text it stands for is expected to have been registered
		// under that hash in DataTextAgent.MESSAGE.
		assertEquals("jedis-2.9.0", DataTextAgent.MESSAGE.get(step.hash));
	}

	@Test
	public void sendsPoolCountsEachIntervalOnlyWithAnOid() throws Exception {
		// Compiled against the abstract plug-in class; at run time it extends the woven Jedis class.
		JedisPool pool = new JedisPool(new GenericObjectPoolConfig(), URI.create("redis://localhost:6379"), 2000, 2000) {
		};
		// Borrowing one connection and not returning it gives the counts expected below: active=1,
		// idle=0, total=1.
		pool.getResource();
		int oid = SecurityMaster.getInstance().OID;
		// The original OID is kept so it can be restored for the second half of the test.
		SecurityMaster.getInstance().OID = 0;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stub DataPackSender prints each pack to standard out, so capturing standard out is
		// how the test sees what was sent.
		System.setOut(new PrintStream(out, true));
		try {
			// 5.5 s is expected to span at least one sampling run, so a missing pack here means
			// nothing was sent while the OID was 0.
			Thread.sleep(5500);
			assertFalse(out.toString().contains("TagCountPack"));
			SecurityMaster.getInstance().OID = oid;
			Thread.sleep(5500);
		} finally {
			// Runs even when an assertion fails, so later tests get the real standard out back and
			// the pool's connections are closed.
			System.setOut(stdout);
			pool.close();
		}
		// The first argument is the failure message, so a failure shows everything that was
		// printed.
		assertTrue(out.toString(), out.toString().contains("fields={poolCount=1, active=1, idle=0, waiter=0, total=1}"));
	}
}
