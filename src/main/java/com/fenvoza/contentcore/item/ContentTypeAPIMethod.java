/*
 * API method that lists every registered content type. Each type becomes a map of ID and display
 * Name, and the maps are returned under the response key List with status 1.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.platform.AbstractAPIMethod;
import com.fenvoza.platform.api.APIRequest;
import com.fenvoza.platform.api.APIResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 内容类型
 */
public class ContentTypeAPIMethod extends AbstractAPIMethod {
    public static final String ID = "contenttype";

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Contentcore.ContentTypeDataType}";
    }

    @Override
    public void execute(APIRequest request, APIResponse response) {
        // No request parameters are read, and there is no failure branch, so the call reports
        // status 1 whenever it completes.
        List<IContentType> cts = ContentTypeService.getAllContentType();
        List<Mapx<String, Object>> list = new ArrayList<Mapx<String, Object>>();
        for (IContentType ct : cts) {
            Mapx<String, Object> map = new Mapx<String, Object>();
            map.put("ID", ct.getExtendItemID());
            // Names that begin with @{ are translated through Lang; any other name is returned as
            // written.
            map.put("Name", ct.getExtendItemName().startsWith("@{") ? Lang.get(ct.getExtendItemName()) : ct.getExtendItemName());
            list.add(map);
        }
        response.setStatus(1);
        response.put("List", list);
    }
}
