/*
 * Lets a module recognise which data a template tag points at, and describes each match as a value
 * object. identificate returns a TemplateDataReference, or null when the tag is not its kind, and
 * getTypeName and getDataName turn such a reference into display text. References compare by
 * identificator, type and data ID, so a collection can hold each reference once.
 */
package com.fenvoza.contentcore;

import com.fenvoza.framework.template.AbstractTag;

import java.util.Objects;

/**
 * 模板引用数据的标识器：识别模板中的标签引用了哪些数据（栏目、区块等）。在TemplateService中注册。
 * 
 */
public interface ITemplateDataReferenceIdentificator {
	String getID();

	/**
	 * 标签引用的数据，不引用本标识器所识别的数据时返回null
	 */
	TemplateDataReference identificate(AbstractTag tag, long siteID);

	/**
	 * 引用的数据的类型名称
	 */
	String getTypeName(TemplateDataReference tdr);

	/**
	 * 引用的数据的名称
	 */
	String getDataName(TemplateDataReference tdr);

	/**
	 * 模板引用的一项数据
	 */
	class TemplateDataReference {
		private String identificatorID;
		private String dataType;
		private String dataID;

		public TemplateDataReference(String identificatorID, String dataType, String dataID) {
			this.identificatorID = identificatorID;
			this.dataType = dataType;
			this.dataID = dataID;
		}

		/**
		 * 识别出该引用的标识器的ID
		 */
		public String getIdentificatorID() {
			return identificatorID;
		}

		public String getDataType() {
			return dataType;
		}

		public String getDataID() {
			return dataID;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof TemplateDataReference)) {
				return false;
			}
			TemplateDataReference tdr = (TemplateDataReference) obj;
			// Objects.equals lets any of the three fields be null; two references with equal
			// fields match even when they were built by separate calls.
			return Objects.equals(identificatorID, tdr.identificatorID) && Objects.equals(dataType, tdr.dataType)
					&& Objects.equals(dataID, tdr.dataID);
		}

		@Override
		public int hashCode() {
			return Objects.hash(identificatorID, dataType, dataID);
		}
	}
}
