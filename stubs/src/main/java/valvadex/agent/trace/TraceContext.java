// Stand-in of the valvadex agent's TraceContext.
package valvadex.agent.trace;

import java.util.ArrayList;
import java.util.List;

import valvadex.util.DateUtil;

public class TraceContext {
	public final long startTime = DateUtil.currentTime();
	public final List<Object> profile = new ArrayList<Object>();
	public String sql;

	public int getElapsedTime() {
		return (int) (DateUtil.currentTime() - startTime);
	}
}
