package com.tech.bridgebetweencolleges.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tech.bridgebetweencolleges.domain.FriendChat;

/**
 * Chat rows oldest first (by time, then id), so the newest is at the end where the list scrolls to.
 */
public class ComparatorFriendChat implements Comparator<FriendChat> {

	private static final Pattern NUMBER = Pattern.compile("\\d+");

	@Override
	public int compare(FriendChat a, FriendChat b) {
		int c = compareTime(a.getTime(), b.getTime());
		return c != 0 ? c : compareTime(a.getId(), b.getId());
	}

	/** Times ("2016-05-01 09:30", "2016-5-1 9:30:00", or a timestamp) compared number by number; none first. */
	private static int compareTime(String a, String b) {
		List<Long> x = numbers(a);
		List<Long> y = numbers(b);
		for (int i = 0; i < x.size() && i < y.size(); i++) {
			int c = Long.compare(x.get(i), y.get(i));
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(x.size(), y.size());
	}

	private static List<Long> numbers(String s) {
		List<Long> list = new ArrayList<Long>();
		if (s != null) {
			Matcher m = NUMBER.matcher(s);
			while (m.find()) {
				String g = m.group();
				list.add(g.length() > 18 ? Long.MAX_VALUE : Long.parseLong(g));
			}
		}
		return list;
	}
}
