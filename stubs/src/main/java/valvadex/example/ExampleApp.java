// Example app run under the stand-in valvadex agent: SET and GET of each key=value and a PING in one traced transaction.
package valvadex.example;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import valvadex.agent.trace.TraceContextManager;

public class ExampleApp {
	public static void main(String[] args) throws Exception {
		String[] hostPort = args[0].split(":");
		JedisPool pool = new JedisPool(new GenericObjectPoolConfig(), hostPort[0], Integer.parseInt(hostPort[1]));
		TraceContextManager.start();
		try (Jedis jedis = pool.getResource()) {
			for (int i = 1; i < args.length; i++) {
				String[] pair = args[i].split("=", 2);
				jedis.set(pair[0], pair[1]);
				System.out.println(pair[0] + " = " + jedis.get(pair[0]));
			}
			System.out.println(jedis.ping());
		}
		TraceContextManager.end();
		// Stays up until the pool sampler has run once.
		Thread.sleep(6000);
	}
}
