// Stand-in of the valvadex agent's TxSql.
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;
import valvadex.lang.step.SqlStep;

public class TxSql {
	public static void sql(TraceContext ctx, String db, String sql, String param, int elapsed, Throwable thrown) {
		SqlStep step = new SqlStep();
		step.start_time = ctx.getElapsedTime() - elapsed;
		step.db = db;
		step.sql = sql;
		step.param = param;
		step.time = elapsed;
		step.error = thrown;
		ctx.profile.add(step);
	}
}
