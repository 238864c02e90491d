/*
 * Builds a parameter map from one or two key/value pairs and logs it with FlurryAgent under the
 * given event name.
 */
package net.zennetro.picosweet.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry events with parameters.
 */
public class MyFlurryAgent {

	public static void logEventWithParameters(String i_event, String i_key, String i_value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(i_key, i_value);
		FlurryAgent.logEvent(i_event, params);
	}

	public static void logEventWithParameters2(String i_event, String i_key1, String i_value1, String i_key2, String i_value2) {
		Map<String, String> params = new HashMap<String, String>();
		// The map is a HashMap, so when i_key2 equals i_key1, i_value2 overwrites i_value1 and the
		// event carries one parameter.
		params.put(i_key1, i_value1);
		params.put(i_key2, i_value2);
		FlurryAgent.logEvent(i_event, params);
	}
}
