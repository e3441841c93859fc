/* Stand-in for the host platform: framework utilities (ObjectUtil). */
package com.fenvoza.framework.utility;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe tests on any value.
 */
public class ObjectUtil {

	/** Null, empty text, the number 0, an empty collection, map, array or iterable. */
	public static boolean empty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof Iterable) {
			return !((Iterable<?>) o).iterator().hasNext();
		}
		return o.getClass().isArray() && Array.getLength(o) == 0;
	}

	public static boolean notEmpty(Object o) {
		return !empty(o);
	}

	public static boolean equal(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static boolean notEqual(Object a, Object b) {
		return !Objects.equals(a, b);
	}

	/** True when value equals one of the candidates. */
	public static boolean in(Object value, Object... candidates) {
		for (Object c : candidates) {
			if (Objects.equals(value, c)) {
				return true;
			}
		}
		return false;
	}

	/** The first element is the tested value: true when it equals none of the others. */
	public static boolean notIn(Object... valueThenCandidates) {
		for (int i = 1; i < valueThenCandidates.length; i++) {
			if (Objects.equals(valueThenCandidates[0], valueThenCandidates[i])) {
				return false;
			}
		}
		return true;
	}

	public static String[] toStringArray(Object[] arr) {
		String[] result = new String[arr.length];
		for (int i = 0; i < arr.length; i++) {
			result[i] = arr[i] == null ? null : arr[i].toString();
		}
		return result;
	}

	public static <T> List<T> toList(Collection<T> c) {
		return new ArrayList<T>(c);
	}
}
