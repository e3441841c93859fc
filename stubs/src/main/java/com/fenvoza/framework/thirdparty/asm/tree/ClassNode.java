/* Stand-in for the host platform: framework ASM tree (ClassNode, over org.objectweb.asm.tree). */
package com.fenvoza.framework.thirdparty.asm.tree;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;

/**
 * A compiled class read with ASM: access flags, internal name ("a/b/C"), runtime-visible
 * annotations and its methods (MethodNode elements).
 */
public class ClassNode {
	public int access;
	public String name;
	public List<AnnotationNode> visibleAnnotations;
	public List<Object> methods = new ArrayList<>();

	/**
	 * Unlike ASM's ClassNode, takes class bytes; method code is skipped.
	 */
	public ClassNode(byte[] classFile) {
		org.objectweb.asm.tree.ClassNode cn = new org.objectweb.asm.tree.ClassNode();
		new ClassReader(classFile).accept(cn, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);
		access = cn.access;
		name = cn.name;
		visibleAnnotations = cn.visibleAnnotations;
		for (org.objectweb.asm.tree.MethodNode mn : cn.methods) {
			methods.add(new MethodNode(mn));
		}
	}
}
