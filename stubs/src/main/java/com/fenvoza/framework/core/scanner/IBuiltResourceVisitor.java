/* Stand-in for the host platform: framework class scanner (IBuiltResourceVisitor). */
package com.fenvoza.framework.core.scanner;

import com.fenvoza.framework.thirdparty.asm.tree.ClassNode;

/**
 * Receives what a BuiltResourceScanner finds: top-level classes, nested classes (with their outer
 * class) and other resources, for every resource it matches.
 */
public interface IBuiltResourceVisitor {
	boolean match(BuiltResource br);

	void visitClass(BuiltResource br, ClassNode cn);

	void visitInnerClass(BuiltResource br, ClassNode outerClass, ClassNode innerClass);

	void visitResource(BuiltResource br);
}
