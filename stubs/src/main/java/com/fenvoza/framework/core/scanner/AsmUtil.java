/* Stand-in for the host platform: framework class scanner (AsmUtil). */
package com.fenvoza.framework.core.scanner;

import java.util.List;

import org.objectweb.asm.tree.AnnotationNode;

import com.fenvoza.framework.thirdparty.asm.tree.MethodNode;

/**
 * Reads runtime-visible annotations of methods read with ASM. An annotation type is given by its
 * internal name ("a/b/Name") or class name ("a.b.Name").
 */
public class AsmUtil {
	public static boolean isAnnotationPresent(MethodNode mn, String annotationType) {
		return findAnnotation(mn, annotationType) != null;
	}

	/** The value of the annotation's element, or null when the annotation or the element is absent. */
	public static Object getAnnotationValue(MethodNode mn, String annotationType, String name) {
		AnnotationNode an = findAnnotation(mn, annotationType);
		if (an == null || an.values == null) {
			return null;
		}
		for (int i = 0; i < an.values.size(); i += 2) {
			if (name.equals(an.values.get(i))) {
				return an.values.get(i + 1);
			}
		}
		return null;
	}

	private static AnnotationNode findAnnotation(MethodNode mn, String annotationType) {
		List<AnnotationNode> list = mn.visibleAnnotations;
		if (list == null) {
			return null;
		}
		String desc = "L" + annotationType.replace('.', '/') + ";";
		for (AnnotationNode an : list) {
			if (desc.equals(an.desc)) {
				return an;
			}
		}
		return null;
	}
}
