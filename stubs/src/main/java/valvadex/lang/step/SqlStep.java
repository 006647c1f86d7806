// Stand-in of the valvadex agent's SQL step.
package valvadex.lang.step;

public class SqlStep {
	public int start_time;
	public int time;
	public String db;
	public String sql;
	public String param;
	public Throwable error;

	public String toString() {
		return "[" + start_time + "ms] " + db + " " + sql + " param=" + param + " " + time + "ms"
				+ (error == null ? "" : " error=" + error);
	}
}
