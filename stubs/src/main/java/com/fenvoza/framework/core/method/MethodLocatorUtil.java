/* Stand-in for the host platform: framework method locator (MethodLocatorUtil). */
package com.fenvoza.framework.core.method;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.tree.AnnotationNode;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.core.FrameworkException;
import com.fenvoza.framework.core.scanner.BuiltResource;
import com.fenvoza.framework.core.scanner.BuiltResourceScanner;
import com.fenvoza.framework.core.scanner.IBuiltResourceVisitor;
import com.fenvoza.framework.thirdparty.asm.tree.ClassNode;

/**
 * Finds a UI method by "Alias.method": the class whose @Alias value is Alias, its public method
 * without parameters. The method runs on a new instance of the class, which (as every UIFacade)
 * works on the request of the current thread.
 */
public class MethodLocatorUtil {
	private static final String ALIAS = "Lcom/fenvoza/framework/annotation/Alias;";
	private static Map<String, String> aliasClasses;

	public static IMethodLocator find(String method) {
		int i = method.lastIndexOf('.');
		String className = getAliasClasses().get(method.substring(0, Math.max(i, 0)));
		if (className == null) {
			throw new FrameworkException("No UI class for method " + method);
		}
		try {
			Class<?> c = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
			Method m = c.getMethod(method.substring(i + 1));
			return () -> {
				try {
					m.invoke(c.getDeclaredConstructor().newInstance());
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException re ? re : new FrameworkException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new FrameworkException(e);
				}
			};
		} catch (ReflectiveOperationException e) {
			throw new FrameworkException("No UI method " + method, e);
		}
	}

	/** Alias to class name of the top-level classes annotated with @Alias, read once. */
	private static synchronized Map<String, String> getAliasClasses() {
		if (aliasClasses == null) {
			Map<String, String> map = new HashMap<>();
			new BuiltResourceScanner(new IBuiltResourceVisitor() {
				public boolean match(BuiltResource br) {
					return br.getFullName().endsWith(".class");
				}

				public void visitClass(BuiltResource br, ClassNode cn) {
					if (cn.visibleAnnotations == null) {
						return;
					}
					for (AnnotationNode an : cn.visibleAnnotations) {
						for (int i = 0; ALIAS.equals(an.desc) && i < an.values.size(); i += 2) {
							if ("value".equals(an.values.get(i))) {
								map.put((String) an.values.get(i + 1), cn.name.replace('/', '.'));
							}
						}
					}
				}

				public void visitInnerClass(BuiltResource br, ClassNode outerClass, ClassNode innerClass) {
				}

				public void visitResource(BuiltResource br) {
				}
			}, Config.getWEBINFPath()).scan(0);
			aliasClasses = map;
		}
		return aliasClasses;
	}
}
