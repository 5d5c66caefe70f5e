package com.mitatra.letsplan.dataclasses;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's own links: http(s)://[www.]host[:port]/LetsPlan/{Profile|Show|Plan}/{id}, optionally
 * followed by a slash, a query or a fragment.
 * Groups: 1 scheme, 2 "://", 3 "www." or null, 4 host and port, 5 "/LetsPlan/", 6 Profile, Show
 * or Plan, 7 the id.
 */
public class URLPatterns {

    private static final Pattern letsPlanPattern =
            Pattern.compile("(https?)(://)(www\\.)?([^/?#]+)(/LetsPlan/)(Profile|Show|Plan)/(\\w+)/?(?:[?#].*)?");

    public static boolean isLetsPlanPattern(String url){
        return url != null && letsPlanPattern.matcher(url.trim()).matches();
    }

    /**
     * The matcher has already matched, so group(6) and group(7) can be read at once. Call it only
     * when isLetsPlanPattern is true, otherwise reading a group throws IllegalStateException.
     */
    public static Matcher letsPlanMatcher(String url){
        Matcher matcher = letsPlanPattern.matcher(url == null ? "" : url.trim());
        matcher.matches();
        return matcher;
    }
}
