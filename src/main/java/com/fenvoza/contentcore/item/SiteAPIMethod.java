/*
 * API method that returns every site, ordered by OrderFlag, as a data table. The table holds ID,
 * ParentID, Name, BranchInnerCode and URL, the columns declared as outputs in the constructor.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.platform.AbstractAPIMethod;
import com.fenvoza.platform.api.APIRequest;
import com.fenvoza.platform.api.APIResponse;

/**
 * @Description 站点类型
 */
public class SiteAPIMethod extends AbstractAPIMethod {
    public static final String ID = "site";

    public SiteAPIMethod() {
        // The first output declares the table itself, and the entries after it name its columns
        // under that table.
        addOutput("", "DataTable", 13, false, "@{Platform.API.DataTable}");
        addOutput("DataTable", "ID", 7, false, "@{Contentcore.SiteID}");
        addOutput("DataTable", "ParentID", 7, true, "@{Contentcore.ParentSiteID}");
        addOutput("DataTable", "Name", 1, false, "@{Contentcore.SiteName}");
        addOutput("DataTable", "URL", 1, false, "@{Contentcore.SiteURL}");
        addOutput("DataTable", "BranchInnerCode", 1, false, "@{Platform.API.BranchInnerCode}");
        addParam("columns", "@{Platform.FieldList}", 1, true);
    }

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Contentcore.SiteDataType}";
    }

    @Override
    public void execute(APIRequest request, APIResponse response) {
        Mapx<String, Object> params = request.getParameters();
        // The query fetches all sites with no paging or filtering.
        DataTable dt = new Q("select ID,ParentID,Name,BranchInnerCode,URL from ZCSite order by OrderFlag").fetch();
        response.setStatus(1);
        // The optional columns parameter is passed to setDataTable together with the full table.
        // It stays null when the request carries no parameters.
        String columns = null;
        if (params != null) {
            columns = params.getString("columns");
        }
        response.setDataTable(columns, dt);
    }
}
