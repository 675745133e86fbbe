/*
 * Splits a SQL condition on its where/and/or keywords and moves every piece whose left side has
 * more than one "." qualifier out of the text. It returns a two-element list: the remaining source
 * text, then the moved pieces with their first prefix removed, joined by the keyword that followed
 * them. count tallies non-overlapping matches. countPoint counts the dots before the first quote
 * or comparison sign.
 */
package mda.sqlUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ConditionUtils {
	public static List<String> getConditon(String source) throws IOException, ParseException {
		List<String> re = new ArrayList<>();
		String newsql = "";
		// Padding with spaces lets a keyword at the very start or end still match the
		// space-delimited patterns below.
		source = " " + source + " ";
		source = source.replaceAll("(?i) OR ", " or ");
		source = source.replaceAll("(?i) AND ", " and ");
		source = source.replaceAll("(?i) WHERE ", " where ");
		// Every keyword becomes the marker " space ", so one split yields the pieces; for " a.b.c
		// = 1 and x = 2 " these are " a.b.c = 1" and "x = 2 ".
		String tmp = source.replaceAll(" where ", " space ").replaceAll(" and ", " space ").replaceAll(" or ", " space ");
		String[] items = tmp.split(" space ");
		for (String item : items) {
			// 只处理左侧带有多级“.”限定的条件，将其从原文中移出并去掉第一级前缀
			if(countPoint(item.replaceAll("(?i) like ", " = ").replaceAll("(?i) in ", " = "))>1){
			// Each occurrence is counted before removal, so a piece repeated in the text is
			// re-emitted as often as it appeared.
			int countAnd = count(source, item + " and ");
			int countOr = count(source, item + " or ");
			if (countAnd > 0) {
				source = source.replace(item + " and ", "");
				for (int n = 0; n < countAnd; n++) {
					// Only the text after the first dot is kept, so "s.t.c = 1" becomes "t.c = 1".
					newsql = newsql + item.substring(item.indexOf(".") + 1, item.length()) + " and ";
				}
				continue;
			} else if (countOr > 0) {
				source = source.replace(item + " or ", "");
				for (int n = 0; n < countOr; n++) {
					newsql = newsql + item.substring(item.indexOf(".") + 1, item.length()) + " or ";
				}
				continue;
			} else {
				// 没有跟随and/or时，按原文中出现的次数输出
				int countNoAndNoOR = count(source, item);
				// The preceding keyword is removed together with the piece so no dangling and/or
				// is left behind.
				source = source.replace(" and " + item, " ").replace(" or " + item, " ").replace(item, "");
				for (int n = 0; n < countNoAndNoOR; n++) {
					newsql = newsql + item.substring(item.indexOf(".") + 1, item.length());
				}
			}}
		}
		re.add(source);
		// Drops the connector after the last moved piece; a trailing " and " becomes a single
		// space.
		re.add(newsql.replaceAll("( and | or )$", " "));
		return re;
	}

	/**
	 * Scans left to right and skips past each match, so matches never overlap: count("aaaa", "aa")
	 * is 2. A null source gives 0.
	 */
	public static int count(String source, String target) {
		int total = 0;
		while (source != null && source.length() >= target.length()) {
			if (source.indexOf(target) == 0) {
				total++;
				source = source.substring(target.length());
			} else {
				source = source.substring(1);
			}
		}
		return total;
	}
	
	
	String str1 = "nihaokokosdokosad";
    String str2 = "oko";
	
    /**
     * Dots inside a quoted value or on the right of a comparison are not counted: "a.b.c = 'x.y'"
     * gives 2.
     */
    public static int countPoint(String item) {  
    	int i = 0;
		int count = 0;
		boolean isNotDou = true;							//是否尚未出现“'”、“=”、“>”、“<”
		while (i < item.length()) {
			if (isNotDou) {									//是否尚未出现“'”、“=”、“>”、“<”
				if (item.charAt(i) == '.') {
					count++;
				} else if (item.charAt(i) == '\'' || item.charAt(i) == '=' ||item.charAt(i) == '>' ||item.charAt(i) == '<') {isNotDou = false;
			}}
			i++;
		}
		return count;
	}
	
	
	
}
