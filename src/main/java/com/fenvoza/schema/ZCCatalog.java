/*
 * Holds one catalog row for the DAO<ZCCatalog> base: the table and its three indexes are named by
 * class annotations, and each column by an @Column field. Numeric columns are held as boxed Long
 * and times as Date, so an unset column stays null in the field. The long getters turn null into
 * 0, so callers cannot tell an unset column from a stored zero. Each numeric or time column also
 * has a String setter that clears the field on input StringUtil.isNull accepts and parses any
 * other text.
 */
package com.fenvoza.schema;

import com.fenvoza.framework.annotation.dao.Column;
import com.fenvoza.framework.annotation.dao.Indexes;
import com.fenvoza.framework.annotation.dao.Table;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.Date;

/**
 * 栏目
 */
@Table("ZCCatalog")
@Indexes("idx_catalog1:SiteID,ParentID;idx_catalog2:InnerCode;idx_catalog3:ContentType")
public class ZCCatalog extends DAO<ZCCatalog> {
	/**
	 * 栏目ID
	 */
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	/**
	 * 父栏目ID
	 */
	@Column(type = 7, mandatory = true)
	protected Long ParentID;

	/**
	 * 所在站点
	 */
	@Column(type = 7, mandatory = true)
	protected Long SiteID;

	/**
	 * 栏目名称
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String Name;

	/**
	 * 内部编码，每级6位
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String InnerCode;

	/**
	 * 所属机构
	 */
	@Column(type = 1, length = 40)
	protected String BranchInnerCode;

	/**
	 * 别名
	 */
	@Column(type = 1, length = 100)
	protected String Alias;

	/**
	 * 栏目类型
	 */
	@Column(type = 1, length = 50)
	protected String Type;

	/**
	 * 内容类型
	 */
	@Column(type = 1, length = 50)
	protected String ContentType;

	/**
	 * 层级
	 */
	@Column(type = 7, mandatory = true)
	protected Long TreeLevel;

	/**
	 * 子栏目数
	 */
	@Column(type = 7)
	protected Long ChildCount;

	/**
	 * 是否叶子节点
	 */
	@Column(type = 7)
	protected Long IsLeaf;

	/**
	 * 内容总数
	 */
	@Column(type = 7)
	protected Long Total;

	/**
	 * 排序字段
	 */
	@Column(type = 7)
	protected Long OrderFlag;

	/**
	 * 栏目链接
	 */
	@Column(type = 1, length = 200)
	protected String URL;

	/**
	 * 栏目目录
	 */
	@Column(type = 1, length = 200)
	protected String Path;

	/**
	 * 链接标记
	 */
	@Column(type = 1, length = 2)
	protected String LinkFlag;

	/**
	 * 是否生成静态页
	 */
	@Column(type = 1, length = 2)
	protected String GenerateFlag;

	/**
	 * 列表页每页条数
	 */
	@Column(type = 7)
	protected Long ListPageSize;

	/**
	 * 列表页最大页数
	 */
	@Column(type = 7)
	protected Long ListMaxPage;

	/**
	 * 首页模板
	 */
	@Column(type = 1, length = 200)
	protected String IndexTemplate;

	/**
	 * 列表页模板
	 */
	@Column(type = 1, length = 200)
	protected String ListTemplate;

	/**
	 * 详细页模板
	 */
	@Column(type = 1, length = 200)
	protected String DetailTemplate;

	/**
	 * 详细页命名规则
	 */
	@Column(type = 1, length = 200)
	protected String DetailNameRule;

	/**
	 * 栏目图片
	 */
	@Column(type = 1, length = 200)
	protected String LogoFile;

	/**
	 * 是否可见
	 */
	@Column(type = 1, length = 2)
	protected String VisibleFlag;

	/**
	 * 状态
	 */
	@Column(type = 7)
	protected Long Status;

	/**
	 * 点击量
	 */
	@Column(type = 7)
	protected Long HitCount;

	/**
	 * SEO关键字
	 */
	@Column(type = 1, length = 500)
	protected String SEOKeywords;

	/**
	 * SEO描述
	 */
	@Column(type = 1, length = 1000)
	protected String SEODescription;

	/**
	 * 集群发稿源
	 */
	@Column(type = 7)
	protected Long ClusterSourceID;

	/**
	 * 自定义属性
	 */
	@Column(type = 1, length = 4000)
	protected String ConfigProps;

	/**
	 * 自定义字段1
	 */
	@Column(type = 1, length = 50)
	protected String Prop1;

	/**
	 * 自定义字段2
	 */
	@Column(type = 1, length = 50)
	protected String Prop2;

	/**
	 * 自定义字段3
	 */
	@Column(type = 1, length = 50)
	protected String Prop3;

	/**
	 * 自定义字段4
	 */
	@Column(type = 1, length = 50)
	protected String Prop4;

	/**
	 * 添加人
	 */
	@Column(type = 1, length = 50)
	protected String AddUser;

	/**
	 * 添加时间
	 */
	@Column(type = 12)
	protected Date AddTime;

	/**
	 * 修改人
	 */
	@Column(type = 1, length = 50)
	protected String ModifyUser;

	/**
	 * 修改时间
	 */
	@Column(type = 12)
	protected Date ModifyTime;

	/**
	 * Returns 0 while the key field is null, as on a row whose ID was never set; a stored ID of 0
	 * reads the same way.
	 */
	public long getID() {
		if (ID == null) {
			return 0L;
		}
		return ID.longValue();
	}

	/**
	 * Always boxes the argument, so the key field is non-null after this call even when 0 is
	 * passed.
	 */
	public void setID(long ID) {
		this.ID = new Long(ID);
	}

	/**
	 * Input accepted by StringUtil.isNull clears the key back to null; other text must be a
	 * decimal long, e.g. "1024" gives 1024, while "10a" throws NumberFormatException before the
	 * assignment, so the old value stays.
	 */
	public void setID(String ID) {
		if (StringUtil.isNull(ID)) {
			this.ID = null;
			return;
		} else {
			this.ID = new Long(ID);
		}
	}

	/**
	 * ParentID is a mandatory column, yet the field can still be null in memory; this getter hides
	 * that by returning 0.
	 */
	public long getParentID() {
		if (ParentID == null) {
			return 0L;
		}
		return ParentID.longValue();
	}

	public void setParentID(long ParentID) {
		this.ParentID = new Long(ParentID);
	}

	/**
	 * Same rule as setID(String): null-like input clears, decimal text parses, anything else
	 * throws.
	 */
	public void setParentID(String ParentID) {
		if (StringUtil.isNull(ParentID)) {
			this.ParentID = null;
			return;
		} else {
			this.ParentID = new Long(ParentID);
		}
	}

	/**
	 * SiteID together with ParentID makes up idx_catalog1, the first index declared on the class.
	 */
	public long getSiteID() {
		if (SiteID == null) {
			return 0L;
		}
		return SiteID.longValue();
	}

	public void setSiteID(long SiteID) {
		this.SiteID = new Long(SiteID);
	}

	public void setSiteID(String SiteID) {
		if (StringUtil.isNull(SiteID)) {
			this.SiteID = null;
			return;
		} else {
			this.SiteID = new Long(SiteID);
		}
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	/**
	 * InnerCode is stored as given, with no check of its per-level layout or of the 100-character
	 * column size; idx_catalog2 covers it alone.
	 */
	public String getInnerCode() {
		return InnerCode;
	}

	public void setInnerCode(String InnerCode) {
		this.InnerCode = InnerCode;
	}

	/**
	 * BranchInnerCode allows 40 characters, fewer than InnerCode's 100; nothing here shortens a
	 * longer value.
	 */
	public String getBranchInnerCode() {
		return BranchInnerCode;
	}

	public void setBranchInnerCode(String BranchInnerCode) {
		this.BranchInnerCode = BranchInnerCode;
	}

	public String getAlias() {
		return Alias;
	}

	public void setAlias(String Alias) {
		this.Alias = Alias;
	}

	public String getType() {
		return Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}

	/**
	 * ContentType is indexed on its own by idx_catalog3.
	 */
	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String ContentType) {
		this.ContentType = ContentType;
	}

	/**
	 * TreeLevel is mandatory, but an unset field still reads as 0 here instead of failing.
	 */
	public long getTreeLevel() {
		if (TreeLevel == null) {
			return 0L;
		}
		return TreeLevel.longValue();
	}

	public void setTreeLevel(long TreeLevel) {
		this.TreeLevel = new Long(TreeLevel);
	}

	public void setTreeLevel(String TreeLevel) {
		if (StringUtil.isNull(TreeLevel)) {
			this.TreeLevel = null;
			return;
		} else {
			this.TreeLevel = new Long(TreeLevel);
		}
	}

	/**
	 * ChildCount is a stored number; this class does not recompute it from other rows.
	 */
	public long getChildCount() {
		if (ChildCount == null) {
			return 0L;
		}
		return ChildCount.longValue();
	}

	public void setChildCount(long ChildCount) {
		this.ChildCount = new Long(ChildCount);
	}

	public void setChildCount(String ChildCount) {
		if (StringUtil.isNull(ChildCount)) {
			this.ChildCount = null;
			return;
		} else {
			this.ChildCount = new Long(ChildCount);
		}
	}

	/**
	 * IsLeaf is held as a number, not as a two-character flag like LinkFlag or VisibleFlag; unset
	 * reads as 0.
	 */
	public long getIsLeaf() {
		if (IsLeaf == null) {
			return 0L;
		}
		return IsLeaf.longValue();
	}

	public void setIsLeaf(long IsLeaf) {
		this.IsLeaf = new Long(IsLeaf);
	}

	public void setIsLeaf(String IsLeaf) {
		if (StringUtil.isNull(IsLeaf)) {
			this.IsLeaf = null;
			return;
		} else {
			this.IsLeaf = new Long(IsLeaf);
		}
	}

	/**
	 * Total, like the other counters, reads 0 both when unset and when it really is zero.
	 */
	public long getTotal() {
		if (Total == null) {
			return 0L;
		}
		return Total.longValue();
	}

	public void setTotal(long Total) {
		this.Total = new Long(Total);
	}

	public void setTotal(String Total) {
		if (StringUtil.isNull(Total)) {
			this.Total = null;
			return;
		} else {
			this.Total = new Long(Total);
		}
	}

	public long getOrderFlag() {
		if (OrderFlag == null) {
			return 0L;
		}
		return OrderFlag.longValue();
	}

	public void setOrderFlag(long OrderFlag) {
		this.OrderFlag = new Long(OrderFlag);
	}

	public void setOrderFlag(String OrderFlag) {
		if (StringUtil.isNull(OrderFlag)) {
			this.OrderFlag = null;
			return;
		} else {
			this.OrderFlag = new Long(OrderFlag);
		}
	}

	/**
	 * URL and Path each allow 200 characters in the column; the setters store any length without
	 * checking.
	 */
	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String Path) {
		this.Path = Path;
	}

	/**
	 * LinkFlag, GenerateFlag and VisibleFlag are two-character text columns; their setters accept
	 * any string, null included.
	 */
	public String getLinkFlag() {
		return LinkFlag;
	}

	public void setLinkFlag(String LinkFlag) {
		this.LinkFlag = LinkFlag;
	}

	public String getGenerateFlag() {
		return GenerateFlag;
	}

	public void setGenerateFlag(String GenerateFlag) {
		this.GenerateFlag = GenerateFlag;
	}

	/**
	 * Reads 0 when unset, so code that divides by the page size has to treat 0 as missing.
	 */
	public long getListPageSize() {
		if (ListPageSize == null) {
			return 0L;
		}
		return ListPageSize.longValue();
	}

	public void setListPageSize(long ListPageSize) {
		this.ListPageSize = new Long(ListPageSize);
	}

	public void setListPageSize(String ListPageSize) {
		if (StringUtil.isNull(ListPageSize)) {
			this.ListPageSize = null;
			return;
		} else {
			this.ListPageSize = new Long(ListPageSize);
		}
	}

	/**
	 * ListMaxPage also reads 0 when unset, which cannot be told apart from an explicit 0.
	 */
	public long getListMaxPage() {
		if (ListMaxPage == null) {
			return 0L;
		}
		return ListMaxPage.longValue();
	}

	public void setListMaxPage(long ListMaxPage) {
		this.ListMaxPage = new Long(ListMaxPage);
	}

	public void setListMaxPage(String ListMaxPage) {
		if (StringUtil.isNull(ListMaxPage)) {
			this.ListMaxPage = null;
			return;
		} else {
			this.ListMaxPage = new Long(ListMaxPage);
		}
	}

	/**
	 * The index, list and detail template paths are plain strings of up to 200 characters with no
	 * validation here.
	 */
	public String getIndexTemplate() {
		return IndexTemplate;
	}

	public void setIndexTemplate(String IndexTemplate) {
		this.IndexTemplate = IndexTemplate;
	}

	public String getListTemplate() {
		return ListTemplate;
	}

	public void setListTemplate(String ListTemplate) {
		this.ListTemplate = ListTemplate;
	}

	public String getDetailTemplate() {
		return DetailTemplate;
	}

	public void setDetailTemplate(String DetailTemplate) {
		this.DetailTemplate = DetailTemplate;
	}

	public String getDetailNameRule() {
		return DetailNameRule;
	}

	public void setDetailNameRule(String DetailNameRule) {
		this.DetailNameRule = DetailNameRule;
	}

	public String getLogoFile() {
		return LogoFile;
	}

	public void setLogoFile(String LogoFile) {
		this.LogoFile = LogoFile;
	}

	public String getVisibleFlag() {
		return VisibleFlag;
	}

	public void setVisibleFlag(String VisibleFlag) {
		this.VisibleFlag = VisibleFlag;
	}

	/**
	 * Status reads 0 when unset; this class gives its values no meaning.
	 */
	public long getStatus() {
		if (Status == null) {
			return 0L;
		}
		return Status.longValue();
	}

	public void setStatus(long Status) {
		this.Status = new Long(Status);
	}

	public void setStatus(String Status) {
		if (StringUtil.isNull(Status)) {
			this.Status = null;
			return;
		} else {
			this.Status = new Long(Status);
		}
	}

	/**
	 * HitCount is only a stored number; nothing in this class increments it.
	 */
	public long getHitCount() {
		if (HitCount == null) {
			return 0L;
		}
		return HitCount.longValue();
	}

	public void setHitCount(long HitCount) {
		this.HitCount = new Long(HitCount);
	}

	public void setHitCount(String HitCount) {
		if (StringUtil.isNull(HitCount)) {
			this.HitCount = null;
			return;
		} else {
			this.HitCount = new Long(HitCount);
		}
	}

	public String getSEOKeywords() {
		return SEOKeywords;
	}

	public void setSEOKeywords(String SEOKeywords) {
		this.SEOKeywords = SEOKeywords;
	}

	public String getSEODescription() {
		return SEODescription;
	}

	public void setSEODescription(String SEODescription) {
		this.SEODescription = SEODescription;
	}

	/**
	 * ClusterSourceID reads 0 when unset, the same as a stored 0.
	 */
	public long getClusterSourceID() {
		if (ClusterSourceID == null) {
			return 0L;
		}
		return ClusterSourceID.longValue();
	}

	public void setClusterSourceID(long ClusterSourceID) {
		this.ClusterSourceID = new Long(ClusterSourceID);
	}

	public void setClusterSourceID(String ClusterSourceID) {
		if (StringUtil.isNull(ClusterSourceID)) {
			this.ClusterSourceID = null;
			return;
		} else {
			this.ClusterSourceID = new Long(ClusterSourceID);
		}
	}

	/**
	 * ConfigProps is one text value of up to 4000 characters; this class does not parse or check
	 * its contents.
	 */
	public String getConfigProps() {
		return ConfigProps;
	}

	public void setConfigProps(String ConfigProps) {
		this.ConfigProps = ConfigProps;
	}

	/**
	 * Prop1 to Prop4 are free text columns of 50 characters each, stored unchanged.
	 */
	public String getProp1() {
		return Prop1;
	}

	public void setProp1(String Prop1) {
		this.Prop1 = Prop1;
	}

	public String getProp2() {
		return Prop2;
	}

	public void setProp2(String Prop2) {
		this.Prop2 = Prop2;
	}

	public String getProp3() {
		return Prop3;
	}

	public void setProp3(String Prop3) {
		this.Prop3 = Prop3;
	}

	public String getProp4() {
		return Prop4;
	}

	public void setProp4(String Prop4) {
		this.Prop4 = Prop4;
	}

	public String getAddUser() {
		return AddUser;
	}

	public void setAddUser(String AddUser) {
		this.AddUser = AddUser;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the returned reference changes
	 * this row.
	 */
	public Date getAddTime() {
		return AddTime;
	}

	public void setAddTime(Date AddTime) {
		this.AddTime = AddTime;
	}

	/**
	 * Input accepted by StringUtil.isNull clears the time; other text goes to
	 * DateUtil.parseDateTime and its result is stored as returned.
	 */
	public void setAddTime(String AddTime) {
		if (StringUtil.isNull(AddTime)) {
			this.AddTime = null;
			return;
		} else {
			this.AddTime = DateUtil.parseDateTime(AddTime);
		}
	}

	public String getModifyUser() {
		return ModifyUser;
	}

	public void setModifyUser(String ModifyUser) {
		this.ModifyUser = ModifyUser;
	}

	public Date getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(Date ModifyTime) {
		this.ModifyTime = ModifyTime;
	}

	/**
	 * Same rule as setAddTime(String), applied to the modify time.
	 */
	public void setModifyTime(String ModifyTime) {
		if (StringUtil.isNull(ModifyTime)) {
			this.ModifyTime = null;
			return;
		} else {
			this.ModifyTime = DateUtil.parseDateTime(ModifyTime);
		}
	}

}
