// Stand-in of the valvadex agent's SecurityMaster.
package valvadex.agent;

import valvadex.util.HashUtil;

public class SecurityMaster {
	private static final SecurityMaster instance = new SecurityMaster();
	public String ONAME = Configure.getInstance().getValue("oname", "valvadex-agent");
	public int OID = HashUtil.hash(ONAME);

	public static SecurityMaster getInstance() {
		return instance;
	}
}
