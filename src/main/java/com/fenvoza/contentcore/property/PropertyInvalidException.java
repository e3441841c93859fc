/*
 * Checked exception that carries a message naming the invalid property and its value.
 */
package com.fenvoza.contentcore.property;

/**
 * 属性值不合法时抛出
 */
public class PropertyInvalidException extends Exception {
	private static final long serialVersionUID = 1L;

	public PropertyInvalidException(String message) {
		super(message);
	}
}
