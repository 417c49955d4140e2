package com.sydaria.guoguo.utils;

import com.sydaria.guoguo.model.SortModel;

import java.util.Comparator;

/**
 * Orders index rows by their letter A–Z; rows under "#" (not starting with a letter) come last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		if (other1 && other2) {
			return 0;
		}
		if (other1) {
			return 1;
		}
		if (other2) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
