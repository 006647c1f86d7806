// Stand-in of the valvadex agent's TagCountPack.
package valvadex.lang.pack;

import java.util.LinkedHashMap;
import java.util.Map;

public class TagCountPack {
	public String category;
	public long time;
	public final Map<String, String> tags = new LinkedHashMap<String, String>();
	public final Map<String, Number> fields = new LinkedHashMap<String, Number>();

	public void putTag(String name, String value) {
		tags.put(name, value);
	}

	public void put(String name, Number value) {
		fields.put(name, value);
	}

	public String toString() {
		return "TagCountPack category=" + category + " time=" + time + " tags=" + tags + " fields=" + fields;
	}
}
