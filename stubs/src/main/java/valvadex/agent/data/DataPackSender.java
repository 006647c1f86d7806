// Stand-in of the valvadex agent's DataPackSender: prints the pack instead of sending it to the collector.
package valvadex.agent.data;

import valvadex.lang.pack.TagCountPack;

public class DataPackSender {
	public static void send(TagCountPack pack) {
		System.out.println(pack);
	}
}
