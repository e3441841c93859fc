/*
 * Lets a module report which of its data use a given template file on a site and platform.
 * findTemplateUsers returns TemplateUser value objects that carry the manager ID, data ID, type
 * name and display name, so a caller can list the users and trace each one back to its manager.
 */
package com.fenvoza.contentcore;

import java.util.List;

/**
 * 模板使用者管理器：查找使用指定模板的数据（站点、栏目等）。在TemplateService中注册。
 * 
 */
public interface ITemplateUserManager {
	String getID();

	/**
	 * 使用该模板的数据
	 * 
	 * @param fileName
	 *            模板文件名（相对于发布平台根目录）
	 */
	List<TemplateUser> findTemplateUsers(String fileName, long siteID, String platformID);

	/**
	 * 使用模板的一项数据
	 */
	class TemplateUser {
		private String managerID;
		private String dataID;
		private String typeName;
		private String name;

		/**
		 * @param typeName
		 *            数据类型的名称，可以是@{..}语言键
		 */
		public TemplateUser(String managerID, String dataID, String typeName, String name) {
			this.managerID = managerID;
			this.dataID = dataID;
			this.typeName = typeName;
			this.name = name;
		}

		/**
		 * 找出该数据的管理器的ID
		 */
		public String getManagerID() {
			return managerID;
		}

		public String getDataID() {
			return dataID;
		}

		public String getTypeName() {
			return typeName;
		}

		public String getName() {
			return name;
		}
	}
}
