// Stand-in of the valvadex agent's MessageStep.
package valvadex.lang.step;

import valvadex.agent.data.DataTextAgent;

public class MessageStep {
	public int start_time;
	public int hash;
	public int time;
	public String desc;

	public String toString() {
		return "[" + start_time + "ms] " + DataTextAgent.MESSAGE.get(hash) + ": " + desc + " " + time + "ms";
	}
}
