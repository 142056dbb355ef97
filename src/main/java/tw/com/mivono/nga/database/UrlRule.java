/*
 * Holds one rule: a lowercased URL prefix and its category type.
 */
package tw.com.mivono.nga.database;

public class UrlRule {

    public String prefix;
    public int ruleType;

    public UrlRule() {
    }
}
