/*
 * Decides whether a URL is blocked using two static lookups: a map of plain blacklist prefixes
 * checked by linear scan, and a rule list searched by bisection. isBlocked normalises the URL and
 * returns true on any blacklist prefix. Otherwise it finds a matching rule and asks AppBootstrap
 * whether that rule's category is enabled. All prefixes are lowercased on insert; the whitelist is
 * filled and queried only through its own methods, and isBlocked never reads it.
 */
package tw.com.mivono.nga.database;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import tw.com.mivono.nga.license.AppBootstrap;

public class UrlFilter {

    /**
     * Keys are the prefixes; matchesBlacklist reads only the keys, not the stored types.
     */
    private static HashMap blacklistPrefixes = new HashMap();
    /**
     * findRule needs this list in ascending prefix order, and addRule only appends, so rules must
     * be added already sorted.
     */
    public static ArrayList ruleList = new ArrayList();
    public static int ruleCount = 0;
    private static HashMap whitelistPrefixes = new HashMap();
    /**
     * Set only when a rule matches, so after a blacklist hit or no match it keeps the previous
     * call's value.
     */
    public static Integer matchedType;

    public static void clearBlacklist() {
        blacklistPrefixes.clear();
    }

    public static void addBlacklist(String prefix, Integer type) {
        prefix = prefix.toLowerCase();
        blacklistPrefixes.put(prefix, type);
    }

    public static void addRule(String url, Integer type) {
        url = url.toLowerCase();
        UrlRule r = new UrlRule();
        r.prefix = url;
        r.ruleType = type;
        ruleList.add(r);
    }

    public static void removeBlacklist(String prefix) {
        prefix = prefix.toLowerCase();
        blacklistPrefixes.remove(prefix);
    }

    public static void addWhitelist(String prefix, Integer type) {
        prefix = prefix.toLowerCase();
        whitelistPrefixes.put(prefix, type);
    }

    public static void removeWhitelist(String prefix) {
        prefix = prefix.toLowerCase();
        whitelistPrefixes.remove(prefix);
    }

    public static boolean isBlocked(String url) {
        try {
            // 先跳脫不合法的 % 與 +，再以 UTF-8 解碼
            url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            url = url.replaceAll("\\+", "%2B");
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // Only one trailing slash is removed: "x.com/a/" becomes "x.com/a".
        if (url.endsWith("/")) {
            url = url.substring(0, url.lastIndexOf("/"));
        }

        // A blacklist hit blocks regardless of any category setting.
        if (matchesBlacklist(url)) {
            return true;
        }

        url = url.toLowerCase();
        int start = 0;
        int end = ruleList.size() - 1;
        UrlRule r = null;
        // The two outer rules are tested here because findRule never tests its own start or end
        // index.
        if (url.startsWith(((UrlRule) ruleList.get(start)).prefix)) {
            r = (UrlRule) ruleList.get(start);
        } else if (url.startsWith(((UrlRule) ruleList.get(end)).prefix)) {
            r = (UrlRule) ruleList.get(end);
        } else {
            int mid = findRule(url, ruleList, start, end);
            if (mid != -1) {
                r = (UrlRule) ruleList.get(mid);
            }
        }

        if (r != null) {
            matchedType = r.ruleType;
            // Types 1 to 5 map to the category switches; any other type falls through and the URL
            // is not blocked.
            switch (matchedType) {
                case 1:
                    return AppBootstrap.isPornBlockEnabled();
                case 2:
                    return AppBootstrap.isMaliciousBlockEnabled();
                case 3:
                    return AppBootstrap.isViolenceBlockEnabled();
                case 4:
                    return AppBootstrap.isOtherBlockEnabled();
                case 5:
                    return AppBootstrap.isGameBlockEnabled();
            }
        }

        return false;
    }

    private static boolean matchesBlacklist(String url) {
        Set set = blacklistPrefixes.keySet();
        String o;
        url = url.toLowerCase();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            o = (String) iter.next();
            // Empty keys are skipped because every string starts with "".
            if (!o.equals("") && url.startsWith(o)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesWhitelist(String url) {
        Set set = whitelistPrefixes.keySet();
        String o;
        url = url.toLowerCase();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            o = (String) iter.next();
            if (!o.equals("") && url.startsWith(o)) {
                return true;
            }
        }
        return false;
    }

    // 在已排序的規則清單中以二分法尋找符合前綴的規則
    public static int findRule(String url, ArrayList ruleList, int start, int end) {
        int mid = (start + end) / 2;
        if (mid == start) {
            return -1;
        }

        // The trimmed prefix is used for matching, while the comparison below uses it untrimmed.
        if (url.startsWith(((UrlRule) ruleList.get(mid)).prefix.trim())) {
            return mid;
        }
        if (url.compareTo(((UrlRule) ruleList.get(mid)).prefix) < 0) {
            return findRule(url, ruleList, start, mid);
        } else {
            return findRule(url, ruleList, mid, end);
        }
    }
}
