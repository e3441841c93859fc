/* Stand-in for the host platform: framework ASM tree (MethodNode, over org.objectweb.asm.tree). */
package com.fenvoza.framework.thirdparty.asm.tree;

import java.util.List;

import org.objectweb.asm.tree.AnnotationNode;

/**
 * A method of a compiled class: access flags, name and its runtime-visible annotations.
 */
public class MethodNode {
	public int access;
	public String name;
	public List<AnnotationNode> visibleAnnotations;

	/**
	 * Copies only access, name, annotations; ASM's also has desc.
	 */
	public MethodNode(org.objectweb.asm.tree.MethodNode mn) {
		access = mn.access;
		name = mn.name;
		visibleAnnotations = mn.visibleAnnotations;
	}
}
