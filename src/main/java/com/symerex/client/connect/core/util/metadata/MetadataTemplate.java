package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MetadataTemplate {

    /**
     * Reluctant match, so "{a}{b}" yields two tokens "a" and "b"; an empty "{}" never matches
     * because at least one character is required.
     */
    public static final Pattern TOKEN_PATTERN = Pattern.compile("\\{(.+?)\\}");

    public static final List<String> EMPTY_PADDING_LIST;

    static {
        // The list starts empty, so the check below always adds exactly ten empty strings and the
        // result is ten "" entries that cannot be modified.
        List<String> padding = new ArrayList<>(10);
        // pad the list with empty entries up to 10 elements
        if (padding.size() < 10) {
            int missing = 10 - padding.size();
            for (int i = 0; i < missing; i++) {
                padding.add("");
            }
        }
        EMPTY_PADDING_LIST = Collections.unmodifiableList(padding);
    }

    /**
     * Returns "" when the format has no text; otherwise every {token} is resolved against this
     * content item.
     */
    public static String format(ContentData contentData, String format) {
        MapTokenLookup tokenLookup = new MapTokenLookup(TokenTranslationMaps.TOKEN_TRANSLATIONS, contentData);
        StringBuilder s = new StringBuilder();
        if (StringUtils.hasText(format)) {
            s.append(replaceTokens(format, tokenLookup));
        }
        return s.toString();
    }

    public static String replaceTokens(String sourceString,
                                       MapTokenLookup tokenLookup) {
        // Null or empty input yields "" without building a matcher.
        if (sourceString == null || sourceString.length() == 0) return "";
        StringBuffer output = new StringBuffer();
        String referenceString = sourceString;
        Matcher matcher = TOKEN_PATTERN.matcher(referenceString);
        // Each reset swaps in a shorter reference string, so find() continues from the start of
        // the remaining text rather than from the original position.
        while (matcher.find()) {
            String token = matcher.group(1);
            if (token != null) {
                CharSequence replacement = (String) tokenLookup.call(token);
                if (replacement != null && replacement.length() > 0) {
                    // Quoting keeps '$' and '\' in metadata values from being read as group
                    // references.
                    matcher.appendReplacement(output, Matcher.quoteReplacement(replacement.toString()));
                } else {
                    // If nothing else has been replaced yet, remove the token and the text up to the next token
                    // from the target string as it would have been replaced with nothing
                    // Otherwise (if something HAS been replaced already) replace the token with nothing and continue
                    // from this position
                    if (output.length() <= 0) {
                        // we need to get current match before resetting the pattern
                        if (matcher.find()) {
                            // Drops the empty token and the literal text after it, so a leading
                            // separator such as "{a} | {b}" does not start the output when "a" is
                            // empty.
                            referenceString = referenceString.substring(matcher.start());
                            matcher.reset(referenceString);
                        } else if (matcher.find(0)) {
                            // When no later token exists, this only cuts the text up to the end of
                            // the first match.
                            referenceString = referenceString.substring(matcher.end());
                            matcher.reset(referenceString);
                        }
                    } else {
                        // Text after the last appended match up to this empty token is discarded
                        // along with it, so its trailing separator is removed as well.
                        referenceString = referenceString.substring(matcher.end());
                        matcher.reset(referenceString);
                    }
                }
            }
        }
        matcher.appendTail(output);

        // Trimming removes spaces left next to tokens that resolved to nothing.
        return output.toString().trim();
    }
}
