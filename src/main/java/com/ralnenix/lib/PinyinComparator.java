/*
 * Orders UserInfo by py with plain string order, except that "#" follows every other value: "B"
 * before "Z" before "#", and comparing "#" with "A" returns 1.
 */
package com.ralnenix.lib;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo o1, UserInfo o2) {
		String py1 = o1.getPy();
		String py2 = o2.getPy();
		if (py1.equals(py2)) {
			return 0;
		}
		if (py1.equals("#")) {
			return 1;
		}
		if (py2.equals("#")) {
			return -1;
		}
		return py1.compareTo(py2);
	}
}
