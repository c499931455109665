// Stand-in for the crash-report service's key/value record, which can't be had here: a key, a value, and the JSON-array packing of argument lists.
package panda0.natalia.crasher.android.record;

import org.json.JSONArray;
import org.json.JSONException;

public class KVRecord {
	private final String key;
	private final String value;

	public KVRecord(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}

	// Packs args[1..] (args[0] is the key) as a JSON array text.
	public static String getValueFromArgs(Object[] args) {
		JSONArray array = new JSONArray();
		for (int i = 1; i < args.length; i++) {
			array.put(args[i]);
		}
		return array.toString();
	}

	public static String[] getArgsFromValue(String value) {
		try {
			JSONArray array = new JSONArray(value);
			String[] args = new String[array.length()];
			for (int i = 0; i < args.length; i++) {
				args[i] = array.isNull(i) ? null : array.getString(i);
			}
			return args;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
