/*
 * Turns a name into the grouping key used by PinyinComparator and the side bar: an uppercase A to
 * Z, or "#".
 */
package com.ralnenix.lib;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtils {

	/**
	 * 返回首个字的拼音首字母（大写）；英文字母返回其大写；其他返回"#"
	 */
	public static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase();
		}
		// Returns null for characters with no pinyin reading, such as digits, so "3" gives "#";
		// for several readings the first is used.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
			char first = Character.toUpperCase(pinyin[0].charAt(0));
			if (first >= 'A' && first <= 'Z') {
				return String.valueOf(first);
			}
		}
		return "#";
	}
}
