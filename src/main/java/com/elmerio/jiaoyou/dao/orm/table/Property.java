/*
 * Describes one mapped column for the table layer: the Java field name, the column name, the
 * field's Class and a default value held as a String; setters store values unchecked, so any of
 * them may be null until set.
 */
package com.elmerio.jiaoyou.dao.orm.table;

/**
 * Description Table 列：字段名、列名、类型、默认值
 */
public class Property {

	private String fieldName;
	private String column;
	private Class<?> dataType;
	private String defaultValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public Class<?> getDataType() {
		return dataType;
	}

	public void setDataType(Class<?> dataType) {
		this.dataType = dataType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
