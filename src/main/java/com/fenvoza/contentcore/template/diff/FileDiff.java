/*
 * Turns two texts into two line lists for side-by-side display, each entry prefixed with a
 * three-character marker. Lines are split on newlines and right-trimmed, then compared with the
 * incava Diff. Each Difference gives a deleted range in the first text and an added range in the
 * second, and an end of -1 means that range is empty. Unchanged lines get [S]; a pure deletion or
 * addition pads the other list with one null per line.
 */
package com.fenvoza.contentcore.template.diff;

import com.fenvoza.framework.utility.StringUtil;
import org.incava.util.diff.Diff;
import org.incava.util.diff.Difference;

import java.util.ArrayList;
import java.util.List;

/**
 * Diff结果
 * 
 */
public class FileDiff {

	private ArrayList<String> list1 = new ArrayList<String>();

	private ArrayList<String> list2 = new ArrayList<String>();

	/**
	 * last1 and last2 are the next unconsumed line index in each text, so [S] runs between
	 * differences are copied exactly once.
	 */
	private int last1 = 0;

	private int last2 = 0;

	public FileDiff(String text1, String text2) {
		String[] ls1 = text1.split("\\n");
		String[] ls2 = text2.split("\\n");
		for (int i = 0; i < ls1.length; i++) {
			ls1[i] = StringUtil.rightTrim(ls1[i]);
		}
		for (int i = 0; i < ls2.length; i++) {
			ls2[i] = StringUtil.rightTrim(ls2[i]);
		}
		Diff<String> diff = new Diff<String>(ls1, ls2);
		List<Difference> diffs = diff.diff();
		for (Difference d : diffs) {
			int s1 = d.getDeletedStart();
			int e1 = d.getDeletedEnd();
			int s2 = d.getAddedStart();
			int e2 = d.getAddedEnd();
			for (int i = last1; i < s1; i++) {
				list1.add("[S]" + ls1[i]);
			}
			if (e1 != -1) {
				for (int i = s1; i <= e1; i++) {
					// For example, deleted 1..1 with added 1..1 marks the text1 line [M]; with no
					// added range it is [D].
					list1.add((e2 == -1 ? "[D]" : "[M]") + ls1[i]);
				}
				last1 = e1 + 1;
			}
			if (e1 == -1) {
				for (int i = s2; i <= e2; i++) {
					list1.add(null);
				}
				last1 = s1;
			}
		}
		for (Difference d : diffs) {
			int s1 = d.getDeletedStart();
			int e1 = d.getDeletedEnd();
			int s2 = d.getAddedStart();
			int e2 = d.getAddedEnd();
			for (int i = last2; i < s2; i++) {
				list2.add("[S]" + ls2[i]);
			}
			if (e2 != -1) {
				for (int i = s2; i <= e2; i++) {
					list2.add((e1 == -1 ? "[A]" : "[M]") + ls2[i]);
				}
				last2 = e2 + 1;
			}
			if (e2 == -1) {
				for (int i = s1; i <= e1; i++) {
					list2.add(null);
				}
				last2 = s2;
			}
		}
		if (diffs.size() == 0) {
			for (String line : ls1) {
				list1.add("[S]" + line);
			}
			for (String line : ls2) {
				list2.add("[S]" + line);
			}
			return;
		}
		Difference d = diffs.get(diffs.size() - 1);
		int s1 = d.getDeletedStart();
		int e1 = d.getDeletedEnd();
		int s2 = d.getAddedStart();
		int e2 = d.getAddedEnd();
		if (e1 == -1) {
			e1 = s1 - 1;
		}
		// Lines after the last difference are copied as [S]; for an empty range, copying starts at
		// that range's start index.
		for (int i = e1 + 1; i < ls1.length; i++) {
			list1.add("[S]" + ls1[i]);
		}
		if (e2 == -1) {
			e2 = s2 - 1;
		}
		for (int i = e2 + 1; i < ls2.length; i++) {
			list2.add("[S]" + ls2[i]);
		}
	}

	public List<String> getFromDifferencs() {
		return list1;
	}

	public List<String> getToDifferencs() {
		return list2;
	}

}
