/*
 * Hooks the three shown JedisPool constructors so each new pool is handed to the
 * JedisValvaDexAgent singleton. The first such call creates and starts that agent's sampling
 * thread. The agent holds the pool only through a weak reference, so registration does not keep a
 * pool from being collected.
 */
package redis.clients.jedis;

import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.util.Pool;

import valvadex.agent.api.weaving.Weaving;
import valvadex.jedis2_9.JedisValvaDexAgent;

@Weaving
abstract public class JedisPool extends Pool<Jedis> {
	public JedisPool(final GenericObjectPoolConfig poolConfig, final URI uri,final int connectionTimeout, final int soTimeout) {
		// put keys the pool by System.identityHashCode, so two pools sharing an identity hash
		// leave only the later one registered.
		JedisValvaDexAgent.getInstance().put(this);
    }

	public JedisPool(final GenericObjectPoolConfig poolConfig, final URI uri, final int connectionTimeout,
			final int soTimeout, final SSLSocketFactory sslSocketFactory, final SSLParameters sslParameters,
			final HostnameVerifier hostnameVerifier)  {
		JedisValvaDexAgent.getInstance().put(this);
	}

	public JedisPool(final GenericObjectPoolConfig poolConfig, final String host, int port,
            final int connectionTimeout, final int soTimeout, final String password, final int database,
            final String clientName, final boolean ssl, final SSLSocketFactory sslSocketFactory,
            final SSLParameters sslParameters, final HostnameVerifier hostnameVerifier) {
        JedisValvaDexAgent.getInstance().put(this);
    }

}
