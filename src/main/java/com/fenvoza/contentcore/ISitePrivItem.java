package com.fenvoza.contentcore;

import com.fenvoza.framework.extend.IExtendItem;

/**
 * 站点权限项，注册在SitePrivService中；权限ID为“项ID.站点ID”
 * 
 */
public interface ISitePrivItem extends IExtendItem {
}
