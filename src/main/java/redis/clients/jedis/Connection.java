/*
 * Times each Redis command sent through sendCommand and reports it to the thread's trace context
 * as an SQL-like entry whose text is the command name, optionally followed by "?" placeholders,
 * with the argument values kept apart in param. Nothing is gathered unless TraceContextManager
 * returns a local context. Failures while building or reporting the entry are logged and
 * swallowed, so the command itself still goes through OriginMethod.call(). The finally block
 * records elapsed milliseconds, the host:port target and any RuntimeException, then clears
 * ctx.sql.
 */
package redis.clients.jedis;

import redis.clients.util.SafeEncoder;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.TxSql;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.jedis2_9.WeaveConf;
import valvadex.util.DateUtil;

@Weaving
abstract public class Connection {

	public abstract String getHost();
	public abstract int getPort();

	@SuppressWarnings("static-access")
	protected Connection sendCommand(final Protocol.Command cmd, final byte[]... args) {

		long stime = DateUtil.nanoToMillis();
		String sql = null;
		String param = null;

		TraceContext ctx = null;
		Throwable thr = null;

		try {

			ctx = TraceContextManager.getLocalContext();

			if (ctx != null) {

				sql = cmd.name();

				// Capture is on when either flag is set; the full-value flag wins over key-only,
				// so with both true every argument is recorded.
				boolean paramEnabled = WeaveConf.trace_redis_jedis_param_key_enabled
						|| WeaveConf.trace_redis_jedis_param_enabled;

				boolean keyOnlyEnabled = WeaveConf.trace_redis_jedis_param_key_enabled && !WeaveConf.trace_redis_jedis_param_enabled;
		
				boolean keyValueEnabled = WeaveConf.trace_redis_jedis_param_enabled;

				try {
					if (paramEnabled && args != null) {

						StringBuilder sqlparamBuilder = new StringBuilder();
						StringBuilder paramBuilder = new StringBuilder();

						// Key-only mode keeps just args[0]: SET with args {"user:1","bob"} gives
						// sql "SET ?" and param "user:1". An empty args array throws here; the
						// catch below logs it, leaving sql as the bare name and param null.
						if (keyOnlyEnabled) {
							paramBuilder.append(SafeEncoder.encode(args[0]));
							sqlparamBuilder.append(" ").append("?");
						} else if (keyValueEnabled) {
								// With SET {"user:1","bob"} this loop builds sql "SET ?,?" and
								// param "user:1,bob", one placeholder per argument.
								for (int i = 0; i < args.length; i++) {
									if (i == 0) {
										paramBuilder.append(SafeEncoder.encode(args[i]));
										sqlparamBuilder.append(" ").append("?");
									} else {
										paramBuilder.append(",").append(SafeEncoder.encode(args[i]));
										sqlparamBuilder.append(",").append("?");
									}
								}

						} 
						param = paramBuilder.toString();
						sql += sqlparamBuilder.toString();
					}
				} catch (Throwable t) {
					Logger.println("jedis-2.9.0", t.getMessage());
				}
			}
		} catch (Throwable t) {
			Logger.println("jedis-2.9.0", t.getMessage());
		}

		try {
			// Only a RuntimeException is stored in thr before rethrowing; an Error passes through
			// with thr still null.
			return (Connection) OriginMethod.call();
		} catch (RuntimeException t) {
			thr = t;
			throw t;

		} finally {

			try {
				if (ctx != null) {

					long etime = DateUtil.nanoToMillis();
					// Millisecond difference narrowed to int for TxSql.sql.
					int elapsed = (int) (etime - stime);
					StringBuilder dbStr = new StringBuilder();
					dbStr.append(getHost()).append(":").append(getPort());

					TxSql.sql(ctx, dbStr.toString(), sql, param, elapsed, thr);

					// Cleared after every report, whether the command returned or threw.
					ctx.sql = null;
				}

			} catch (Throwable t) {
				Logger.println("jedis-2.9.0", t.getMessage());
			}

		}
	}

	
	/**
	 * Overload for commands without arguments: only the command name is recorded and param stays
	 * null.
	 */
	protected Connection sendCommand(final Protocol.Command cmd) {

		long stime = DateUtil.nanoToMillis();
		String sql = null;
		String param = null;
		TraceContext ctx = null;
		Throwable thr = null;
		

		try {

			ctx = TraceContextManager.getLocalContext();

			if (ctx != null) {

				sql = cmd.name();
			}
		} catch (Throwable t) {
			Logger.println("jedis-2.9.0", t.getMessage());
		}

		try {
			return (Connection) OriginMethod.call();
		} catch (RuntimeException t) {
			thr = t;
			throw t;

		} finally {

			try {
				if (ctx != null) {

					long etime = DateUtil.nanoToMillis();
					int elapsed = (int) (etime - stime);
					StringBuilder dbStr = new StringBuilder();
					dbStr.append(getHost()).append(":").append(getPort());

					TxSql.sql(ctx, dbStr.toString(), sql, param, elapsed, thr);

					ctx.sql = null;
				}

			} catch (Throwable t) {
				Logger.println("jedis-2.9.0", t.getMessage());
			}

		}

	}

	

}
