/*
 * API method that loads a content row by contentid. When ispublish is true, it publishes the
 * content, publishes related pages, logs the action, builds the search index and runs the
 * AfterContentPublish extensions, then marks the row published. Any other ispublish value sets the
 * row back to editing. The status change is saved through the current request transaction, and the
 * response carries status 1 or 0 with a localised message.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.ContentLogBL;
import com.fenvoza.contentcore.bl.PublishBL;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.platform.AbstractAPIMethod;
import com.fenvoza.platform.api.APIRequest;
import com.fenvoza.platform.api.APIResponse;
import com.fenvoza.schema.ZCContent;

/**
 * @Description 发布文章
 */
public class PublishContentAPIMethod extends AbstractAPIMethod {
    public static final String ID = "publishcontent";

    public PublishContentAPIMethod() {
        addParam("contentid", "@{Contentcore.AuditedArticleID}", 7, false);
        addParam("ispublish", "@{Contentcore.IsPublish}", 1, false);
    }

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Contentcore.ContentPublishAPI}";
    }

    @Override
    public void execute(APIRequest request, APIResponse response) {
        Mapx<String, Object> params = request.getParameters();
        long contentID = params.getLong("contentid");
        String isPublish = params.getString("ispublish");
        ZCContent dao = new ZCContent();
        dao.setID(contentID);
        // A contentid that matches no row ends the call with status 0 before anything is changed.
        if(!dao.fill()){
            response.setStatus(0);
            response.setMessage(Lang.get("Contentcore.ContentNoteExist"));
            return;
        }
        Transaction tran = Current.getTransaction();
        // Only the text true, in any letter case, publishes; a missing or other ispublish value
        // falls to the editing branch.
        if ("true".equalsIgnoreCase(isPublish)) {
            IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
            StringBuffer publisherror = new StringBuffer();
            IContent content = ct.newContent();
            content.loadWithDAO(dao, null);
            content.publish();
            // Errors raised during publish that have not yet been handled stop the call and return
            // their combined messages. Nothing after this point runs, and the status is not saved.
            if (Errorx.hasError() && !Errorx.hasDealed()) {
                publisherror.append(Errorx.getAllMessage());
                response.setStatus(0);
                response.setMessage(publisherror.toString());
                return;
            }

            PublishBL.publishContentRelative(content);
            ContentLogBL.success(dao, "publish", null);
            // 创建文章索引
            ContentBL.createContentIndex(content);
            ExtendManager.invoke("com.fenvoza.contentcore.AfterContentPublish", new Object[] { content });
            // The published status is set only after the related pages, log, index and extensions
            // have all run.
            dao.setStatus(ContentStatus.PUBLISHED);
        } else {
            dao.setStatus(ContentStatus.EDITING);
        }
        // 2: update operation
        tran.add(dao, 2);
        // The commit result alone decides the reported outcome, so a failed save reports
        // ExecuteFailed even after a successful publish.
        if (tran.commit()) {
            response.setStatus(1);
            response.setMessage(Lang.get("Common.ExecuteSuccess"));
        } else {
            response.setStatus(0);
            response.setMessage(Lang.get("Common.ExecuteFailed"));
        }
    }

}
