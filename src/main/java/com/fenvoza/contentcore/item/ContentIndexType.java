/*
 * Feeds content into the full-text search index. It counts and pages through ZCContent rows added
 * or modified after a build time, and through BZCContent backup rows marked as deleted; both can
 * be narrowed by SiteID and CatalogID from the search params. Each modified row is loaded as a
 * typed content object through its content type and then turned into a Lucene Document. The
 * document's field list comes from getFields, its empty values are filled first by addExtendFields
 * and extension plugins, and whatever is still empty is filled by field name in getDocument. Rows
 * whose content type is not registered produce no document.
 */
package com.fenvoza.contentcore.item;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.property.impl.IndexEnable;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.search.AbstractIndexType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * @Description 文章索引类型
 */
public class ContentIndexType extends AbstractIndexType {
    /**
     * Index type identifier; getDocument also writes it into the INDEXTYPE field when that field
     * is empty.
     */
    public static final String ID = "Content";

    @Override
    public String getExtendItemID() {
        return ID;
    }

    @Override
    public String getExtendItemName() {
        return "@{Contentcore.IndexType.ContentIndex}";
    }

    @Override
    public int getModifiedTotal(Date lastBuildTime, Mapx<String, Object> searchParams) {
        // A LastModifyTime search parameter replaces the caller's lastBuildTime, so the count
        // covers everything changed since that date instead.
        if(ObjectUtil.notEmpty(searchParams.getDate("LastModifyTime"))) {
            lastBuildTime = searchParams.getDate("LastModifyTime");
        }
        // Rows with LinkFlag Y or with CopyType other than 0 are left out. A row counts when
        // either its modify time or its add time is after the cutoff. getModifiedDocuments repeats
        // this filter so that the total agrees with the pages it returns.
        Q qb = new Q("select count(*) from ZCContent where LinkFlag<>? and CopyType=0 and (ModifyTime>? or AddTime>?)", new Object[] { "Y", lastBuildTime, lastBuildTime });
        // Site and catalog filters are appended only when a value is present, each as a bound
        // parameter.
        if (ObjectUtil.notEmpty(searchParams.getLong("SiteID"))) {
            qb.append(" and SiteID=?", new Object[] { searchParams.getLong("SiteID") });
        }
        if (ObjectUtil.notEmpty(searchParams.getLong("CatalogID"))) {
            qb.append(" and CatalogID=?", new Object[] { searchParams.getLong("CatalogID") });
        }
        return qb.executeInt();
    }

    @Override
    public List<Document> getModifiedDocuments(Date lastBuildTime, Mapx<String, Object> searchParams, int pageSize, int pageIndex) {
        // Uses the same cutoff override and the same filter as getModifiedTotal, so the pages line
        // up with that count.
        if(ObjectUtil.notEmpty(searchParams.getDate("LastModifyTime"))) {
            lastBuildTime = searchParams.getDate("LastModifyTime");
        }
        Q qb = new Q("where LinkFlag<>? and CopyType=0 and (AddTime>? or ModifyTime>?)", new Object[] { "Y", lastBuildTime, lastBuildTime });
        if (ObjectUtil.notEmpty(searchParams.getLong("SiteID"))) {
            qb.append(" and SiteID=?", new Object[] { searchParams.getLong("SiteID") });
        }
        if (ObjectUtil.notEmpty(searchParams.getLong("CatalogID"))) {
            qb.append(" and CatalogID=?", new Object[] { searchParams.getLong("CatalogID") });
        }
        // pageSize and pageIndex go straight into the DAO query, so the database does the paging.
        DAOSet<ZCContent> set = new ZCContent().query(qb, pageSize, pageIndex);
        return parseDocument(set);
    }

    @Override
    public int getDeletedTotal(Date lastBuildTime, Mapx<String, Object> searchParams) {
        // Deletions come from the BZCContent backup table: rows whose BackupMemo is Delete and
        // whose BackupTime is after lastBuildTime. Unlike the modified queries, this one does not
        // consult LastModifyTime.
        Q qb = new Q("select count(*) from BZCContent where BackupMemo=? and BackupTime>?", new Object[] { "Delete", lastBuildTime });
        if (ObjectUtil.notEmpty(searchParams.getLong("SiteID"))) {
            qb.append(" and SiteID=?", new Object[] { searchParams.getLong("SiteID") });
        }
        if (ObjectUtil.notEmpty(searchParams.getLong("CatalogID"))) {
            qb.append(" and CatalogID=?", new Object[] { searchParams.getLong("CatalogID") });
        }
        return qb.executeInt();
    }

    @Override
    public List<Long> getDeletedIDs(Date lastBuildTime, Mapx<String, Object> searchParams, int pageSize, int pageIndex) {
        List<Long> list = new ArrayList<Long>();
        // Same filter as getDeletedTotal, but selects only the ID column and returns one page of
        // IDs.
        Q qb = new Q("select ID from BZCContent where BackupMemo=? and BackupTime>?", new Object[] { "Delete", lastBuildTime });
        if (ObjectUtil.notEmpty(searchParams.getLong("SiteID"))) {
            qb.append(" and SiteID=?", new Object[] { searchParams.getLong("SiteID") });
        }
        if (ObjectUtil.notEmpty(searchParams.getLong("CatalogID"))) {
            qb.append(" and CatalogID=?", new Object[] { searchParams.getLong("CatalogID") });
        }
        DataTable dt = qb.fetch(pageSize, pageIndex);
        for (DataRow dr : dt) {
            list.add(dr.getLong("ID"));
        }
        return list;
    }

    /**
     * Builds one document per row and skips any row for which getDocument returns null or a
     * document with no fields. The list can therefore be shorter than the page that was queried.
     */
    public List<Document> parseDocument(DAOSet<ZCContent> set) {
        List<Document> docs = new ArrayList<Document>();
        for (ZCContent c : set) {
            Document doc = getDocument(c);
            if (doc == null || doc.getFields() == null || doc.getFields().size() <= 0) {
                continue;
            }
            docs.add(doc);
        }
        return docs;
    }

    /**
     * Looks up the row's content type and returns null when the type ID is not registered.
     * Otherwise it creates a typed content object, loads it from this DAO, and delegates to the
     * IContent overload.
     */
    public Document getDocument(ZCContent dao) {
        IContentType ct = ContentTypeService.getContentType(dao.getContentTypeID());
        if (ct == null) {
            return null;
        }
        IContent c = ct.newContent();
        c.loadWithDAO(dao, null);

        return getDocument(c);
    }

    /**
     * Starts from a fresh field list and lets addExtendFields and the extension plugins set
     * values. It then fills each field that is still empty from the content. Every field in the
     * list is added to the document, even if its value stays empty.
     */
    public Document getDocument(IContent c) {
        List<Field> fields = getFields();
        addExtendFields(c, fields);
        Document doc = new Document();
        ZCContent dao = c.getContentDAO();
        // A null indexing text becomes an empty string, so the CONTENT and _KEYWORD fields never
        // receive null.
        String indexingText = StringUtil.isNull(c.getIndexingText()) ? "" : c.getIndexingText();
        for (Field field : fields) {
            // Only empty fields are filled here, so values already set by addExtendFields or by
            // extensions take precedence over the defaults below.
            if (StringUtil.isNull(field.stringValue())) {
                if ("INDEXTYPE".equals(field.name())) {
                    field.setValue(ID);
                } else if ("URL".equals(field.name())) {
                    field.setValue(InternalURLUtil.getInteralURL(c.getCatalogID(), c.getID()));
                } else if ("CONTENT".equals(field.name())) {
                    field.setValue(indexingText);
                } else if ("_KEYWORD".equals(field.name())) {
                    // The _KEYWORD value joins the title, short title, subtitle, keyword, tag and
                    // summary with the body text.
                    field.setValue(getFullTextKeywords(dao, indexingText));
                } else if ("_LANGUAGE".equals(field.name())) {
                    // _LANGUAGE stays empty when the site cannot be found.
                    ZCSite site = SiteUtil.getDAO(c.getSiteID());
                    if (site != null) {
                        field.setValue(site.getLanguage());
                    }
                } else if ("CATALOGNAME".equals(field.name())) {
                    field.setValue(CatalogUtil.getDAO(dao.getCatalogID()).getName());
                } else if ("CONTENTTYPE".equals(field.name())) {
                    field.setValue(dao.getContentTypeID());
                } else if ("PUBLISHDATE".equals(field.name())) {
                    field.setValue(ObjectUtil.empty(dao.getPublishDate()) ? "" : DateUtil.toDateTimeString(dao.getPublishDate()));
                } else if ("INDEXENABLE".equals(field.name())) {
                    // The value is Y or N, taken from the catalog's IndexEnable config property.
                    // It falls back to Y when the catalog cannot be found.
                    ZCCatalog catalog = CatalogUtil.getDAO(dao.getCatalogID());
                    if (catalog != null) {
                        field.setValue(IndexEnable.getValue(catalog.getConfigProps()) ? "Y" : "N");
                    } else {
                        field.setValue("Y");
                    }
                } else {
                    // Any other field is read from the content by the field's own name, for
                    // example SITEID or STATUS. An empty value becomes an empty string.
                    Object v = c.getField(field.name());
                    field.setValue(ObjectUtil.empty(v) ? "" : v.toString());
                }
            }
            doc.add(field);
        }
        return doc;
    }

    /**
     * Joins the parts with single spaces and skips the optional parts that are null. For example,
     * title News, keyword sport, body text and all else null gives "News sport text".
     */
    public String getFullTextKeywords(ZCContent content, String body) {
        StringBuilder sb = new StringBuilder();
        sb.append(content.getTitle()).append(" ");
        if (content.getShortTitle() != null) {
            sb.append(content.getShortTitle()).append(" ");
        }
        if (content.getSubTitle() != null) {
            sb.append(content.getSubTitle()).append(" ");
        }
        if (content.getKeyword() != null) {
            sb.append(content.getKeyword()).append(" ");
        }
        if (content.getTag() != null) {
            sb.append(content.getTag()).append(" ");
        }
        if (content.getSummary() != null) {
            sb.append(content.getSummary()).append(" ");
        }
        if (body != null) {
            sb.append(body);
        }
        return sb.toString();
    }

    @Override
    public String getDescription() {
        return "为文章内容建立生成全文检索索引数据。";
    }

    @Override
    public List<Field> getFields() {
        List<Field> list = super.getFields();
        list.add(new Field("CONTENTTYPE", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
        list.add(new Field("SITEID", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
        list.add(new Field("CATALOGID", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
        list.add(new Field("CATALOGINNERCODE", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
        list.add(new Field("LOGOFILE", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
        list.add(new Field("STATUS", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
        list.add(new Field("INDEXENABLE", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
        list.add(new Field("PUBLISHDATE", "", Field.Store.YES, Field.Index.NOT_ANALYZED));
        return list;
    }

    /**
     * Fills four empty fields from the content object: catalog name, content type, publish date
     * and the index flag. It then passes the content and this same list to the
     * AddContentIndexFields extension point. Fields that already hold a value are skipped.
     */
    public void addExtendFields(IContent content, List<Field> fields) {
        for (Field field : fields) {
            if (StringUtil.isNotNull(field.stringValue())) {
                continue;
            }
            if ("CATALOGNAME".equals(field.name())) {
                field.setValue(CatalogUtil.getDAO(content.getCatalogID()).getName());
            } else if ("CONTENTTYPE".equals(field.name())) {
                field.setValue(content.getContentTypeID());
            } else if ("PUBLISHDATE".equals(field.name())) {
                // The publish date is written as a date-time string, or as an empty string when it
                // is missing.
                field.setValue(ObjectUtil.empty(content.getPublishDate()) ? "" : DateUtil.toDateTimeString(content.getPublishDate()));
            } else if ("INDEXENABLE".equals(field.name())) {
                ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
                if (catalog != null) {
                    // Falls back to Y when the catalog is missing, the same rule getDocument
                    // applies.
                    field.setValue(IndexEnable.getValue(catalog.getConfigProps()) ? "Y" : "N");
                } else {
                    field.setValue("Y");
                }
            }
        }
        ExtendManager.invoke("com.fenvoza.contentcore.extend.AddContentIndexFields", new Object[] { content, fields });
    }
}
