// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): the SDK's configuration dictionary (k), with its logger (a).
package com.nielsen.app.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class b0_2 {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

    public final Map<String, String> k = new HashMap<>();
    public k_2 a;

    // value of a key
    public String d(String key) {
        return k.get(key);
    }

    // value of a key as a number, else the default
    public long c(long defaultValue, String key) {
        try {
            return Long.parseLong(k.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // sets a key
    public void n(String key, String value) {
        k.put(key, value);
    }

    // expands the {key} placeholders of a template (a URL from the dictionary) with the dictionary's values
    public String x(String template) {
        if (template == null) {
            return "";
        }
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer expanded = new StringBuffer();
        while (matcher.find()) {
            String value = k.get(matcher.group(1));
            matcher.appendReplacement(expanded, Matcher.quoteReplacement(value != null ? value : ""));
        }
        matcher.appendTail(expanded);
        return expanded.toString();
    }
}
