// Stand-in for the ad SDK's page parser: finds the next URL in a page that redirects by a
// <meta http-equiv="refresh"> tag or by script (location = / location.href = / location.replace()).
package com.bridetia.android.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedirectionContextParser {

    private static final Pattern META_TAG = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern REFRESH = Pattern.compile("http-equiv\\s*=\\s*[\"']?refresh", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT = Pattern.compile("content\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT_URL = Pattern.compile("url\\s*=(.*)", Pattern.CASE_INSENSITIVE);
    private static final Pattern JS_ASSIGN = Pattern.compile("location(?:\\.href)?\\s*=(?!=)\\s*([^;<\\n]+)");
    private static final Pattern JS_REPLACE = Pattern.compile("location\\.(?:replace|assign)\\s*\\(([^)]+)\\)");

    private static final CharMatcher QUOTES_AND_SPACES = new CharMatcher("\"' \t\r\n");

    /** The redirect target named in the page, or null when the page does not redirect. */
    public static String checkMetaOrJsRedirect(String html) {
        Matcher tag = META_TAG.matcher(html);
        while (tag.find()) {
            String meta = tag.group();
            if (!REFRESH.matcher(meta).find()) {
                continue;
            }
            Matcher content = CONTENT.matcher(meta);
            if (content.find()) {
                String value = content.group(1) != null ? content.group(1) : content.group(2);
                Matcher url = CONTENT_URL.matcher(value);
                if (url.find()) {
                    return QUOTES_AND_SPACES.trim(url.group(1));
                }
            }
        }
        Matcher replace = JS_REPLACE.matcher(html);
        if (replace.find()) {
            return QUOTES_AND_SPACES.trim(replace.group(1));
        }
        Matcher assign = JS_ASSIGN.matcher(html);
        if (assign.find()) {
            return QUOTES_AND_SPACES.trim(assign.group(1));
        }
        return null;
    }
}
