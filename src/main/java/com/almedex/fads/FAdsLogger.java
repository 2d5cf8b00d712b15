package com.almedex.fads;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Latest value of each state, in the order the states were first stored.
 */
public class FAdsLogger {

    private static final LinkedHashMap<FAdsState, String> states = new LinkedHashMap<>();

    public static synchronized void storeLog(FAdsState state, String value) {
        if (state == null)
            return;
        // Re-putting a key keeps its first position in a LinkedHashMap.
        states.put(state, value);
    }

    /**
     * A JSON object text, state name -> latest value, e.g. {"INITIALIZATION_CONFIG":"remote"}.
     */
    public static synchronized String toJSON() {
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<FAdsState, String> entry : states.entrySet()) {
            if (!first)
                builder.append(',');
            builder.append(JSONObject.quote(entry.getKey().name())).append(':');
            builder.append(entry.getValue() == null ? "null" : JSONObject.quote(entry.getValue()));
            first = false;
        }
        return builder.append('}').toString();
    }
}
