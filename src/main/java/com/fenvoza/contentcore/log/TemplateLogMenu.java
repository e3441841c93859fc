package com.fenvoza.contentcore.log;

/**
 * 模板日志
 */
public class TemplateLogMenu {
	/**
	 * Log type stored in ZCTemplateLog.LogType for template operations.
	 */
	public static final String ID = "TemplateLog";
}
