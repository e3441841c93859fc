/* Stand-in for the host platform: framework ORM (DAOColumn). */
package com.fenvoza.framework.orm;

import java.lang.reflect.Field;

/**
 * Column of a DAO class, read from the @Column annotation of the field of the same name.
 */
public class DAOColumn {
	final String name;
	final int type;
	final int length;
	final boolean mandatory;
	final boolean pk;
	final Field field;

	DAOColumn(String name, int type, int length, boolean mandatory, boolean pk, Field field) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.mandatory = mandatory;
		this.pk = pk;
		this.field = field;
	}

	public String getColumnName() {
		return name;
	}

	public int getLength() {
		return length;
	}
}
