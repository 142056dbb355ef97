package tw.com.mivono.nga.license;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tw.com.mivono.nga.database.BlacklistUpdater;
import tw.com.mivono.nga.database.UrlFilter;
import tw.com.mivono.nga.database.UrlRule;
import tw.com.mivono.nga.database.h2.BlacklistItem;

/**
 * Puts the rules of the block database just read in place of UrlFilter's rules, once each.
 */
public class BlacklistReloader {

	/**
	 * @param sorted sorts the rules by prefix, as UrlFilter.findRule's binary search needs
	 */
	public void reload(boolean sorted) {
		ArrayList rules = new ArrayList();
		for (BlacklistItem item : (ArrayList<BlacklistItem>) BlacklistUpdater.getBlockEntries()) {
			UrlRule rule = new UrlRule();
			rule.prefix = item.getUrl().toLowerCase();
			rule.ruleType = Integer.parseInt(item.getCode());
			rules.add(rule);
		}
		if (sorted) {
			Collections.sort(rules, new Comparator<UrlRule>() {
				@Override
				public int compare(UrlRule a, UrlRule b) {
					return a.prefix.compareTo(b.prefix);
				}
			});
		}
		UrlFilter.ruleList = rules;
		UrlFilter.ruleCount = rules.size();
	}
}
