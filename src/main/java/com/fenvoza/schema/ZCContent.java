/*
 * Maps one row of the ZCContent table onto a Java object by extending the framework's DAO base
 * with itself as the type parameter, so persistence comes from DAO while this class only holds
 * column values. Each protected field carries a @Column annotation giving a type code, length,
 * mandatory flag and, for ID alone, the primary-key flag. The class-level @Indexes string lists
 * fourteen named indexes as name:columns entries separated by semicolons, with commas between the
 * columns of a composite index. Numeric fields are boxed so a column can be unset; their getters
 * turn null into 0, and each has a primitive setter plus a String setter that parses text. Date
 * fields likewise take a Date or text parsed by DateUtil.parseDateTime, while String fields are
 * stored as given.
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
 * 内容
 */
@Table("ZCContent")
@Indexes("idx_article1:CatalogID,Status;idx_article2:CatalogInnerCode;idx_article3:OrderFlag;idx_article4:PublishDate;idx_article5:AddTime;idx_article6:ModifyTime;idx_article7:SiteID;idx_article8:DownlineDate;idx_article9:ArchiveDate;idx_article10:TopFlag,TopDate;idx_article11:CopyID,CopyType;idx_article12:CatalogID,Status,OrderFlag;idx_article13:ID,TopFlag,OrderFlag;idx_article14:Title")
public class ZCContent extends DAO<ZCContent> {
	@Column(type = 7, mandatory = true, pk = true)
	protected Long ID;

	/**
	 * 所在站点
	 */
	@Column(type = 7, mandatory = true)
	protected Long SiteID;

	/**
	 * 所在栏目
	 */
	@Column(type = 7, mandatory = true)
	protected Long CatalogID;

	/**
	 * 栏目内部编码（冗余字段）
	 */
	@Column(type = 1, length = 100, mandatory = true)
	protected String CatalogInnerCode;

	/**
	 * 顶级栏目（冗余字段）默认为6位
	 */
	@Column(type = 1, mandatory = true, length = 6)
	protected String TopCatalog;

	/**
	 * 所在机构（冗余字段）默认为40位
	 */
	@Column(type = 1, length = 40)
	protected String BranchInnerCode;

	/**
	 * 内容模型
	 */
	@Column(type = 1, length = 50)
	protected String ContentTypeID;

	/**
	 * 标题
	 */
	@Column(type = 1, mandatory = true, length = 360)
	protected String Title;

	/**
	 * 副标题
	 */
	@Column(type = 1, length = 200)
	protected String SubTitle;

	/**
	 * 短标题
	 */
	@Column(type = 1, length = 150)
	protected String ShortTitle;

	/**
	 * 标题样式
	 */
	@Column(type = 1, length = 75)
	protected String TitleStyle;

	/**
	 * 短标题样式
	 */
	@Column(type = 1, length = 200)
	protected String ShortTitleStyle;

	/**
	 * 来源标题
	 */
	@Column(type = 1, length = 360)
	protected String SourceTitle;

	/**
	 * 作者
	 */
	@Column(type = 1, length = 50)
	protected String Author;

	/**
	 * 编辑
	 */
	@Column(type = 1, length = 50)
	protected String Editor;

	/**
	 * 摘要
	 */
	@Column(type = 1, length = 1500)
	protected String Summary;

	/**
	 * 链接标记
	 */
	@Column(type = 1, length = 2, mandatory = true)
	protected String LinkFlag;

	/**
	 * 平台属性
	 */
	@Column(type = 8)
	protected Integer PlatformAttribute;

	/**
	 * 系统属性
	 */
	@Column(type = 8)
	protected Integer Attribute;

	/**
	 * 外部链接
	 */
	@Column(type = 1, length = 200)
	protected String RedirectURL;

	/**
	 * 静态页面名称
	 */
	@Column(type = 1, length = 100)
	protected String StaticFileName;

	/**
	 * 状态
	 */
	@Column(type = 7)
	protected Long Status;

	/**
	 * 置顶标记
	 */
	@Column(type = 7, mandatory = true)
	protected Long TopFlag;

	/**
	 * 置顶日期
	 */
	@Column(type = 12)
	protected Date TopDate;

	/**
	 * 是否有模板
	 */
	@Column(type = 1, mandatory = true, length = 2)
	protected String TemplateFlag;

	/**
	 * 模板名称
	 */
	@Column(type = 1, length = 100)
	protected String Template;

	/**
	 * 排序字段
	 */
	@Column(type = 7, mandatory = true)
	protected Long OrderFlag;

	/**
	 * 引用名称
	 */
	@Column(type = 1, length = 100)
	protected String ReferName;

	/**
	 * 引用地址
	 */
	@Column(type = 1, length = 200)
	protected String ReferURL;

	/**
	 * 关键字
	 */
	@Column(type = 1, length = 100)
	protected String Keyword;

	/**
	 * 相关文章
	 */
	@Column(type = 1, length = 400)
	protected String RelativeContent;

	/**
	 * 推荐区块
	 */
	@Column(type = 1, length = 400)
	protected String RecommendBlock;

	/**
	 * 复制类型
	 */
	@Column(type = 8)
	protected Integer CopyType;

	/**
	 * 源文章ID
	 */
	@Column(type = 7)
	protected Long CopyID;

	/**
	 * 点击量
	 */
	@Column(type = 7, mandatory = true)
	protected Long HitCount;

	/**
	 * 停留时间
	 */
	@Column(type = 7, mandatory = true)
	protected Long StickTime;

	/**
	 * 是否已发布
	 */
	@Column(type = 1, mandatory = true, length = 2)
	protected String PublishFlag;

	/**
	 * 优先级
	 */
	@Column(type = 1, length = 2)
	protected String Priority;

	/**
	 * 是否加锁
	 */
	@Column(type = 1, length = 2)
	protected String IsLock;

	/**
	 * 锁定用户
	 */
	@Column(type = 1, length = 50)
	protected String LockUser;

	/**
	 * 发布日期
	 */
	@Column(type = 12)
	protected Date PublishDate;

	/**
	 * 下线日期
	 */
	@Column(type = 12)
	protected Date DownlineDate;

	/**
	 * 归档日期
	 */
	@Column(type = 12)
	protected Date ArchiveDate;

	/**
	 * 缩略图
	 */
	@Column(type = 1, length = 200)
	protected String LogoFile;

	/**
	 * 内容标签
	 */
	@Column(type = 1, length = 100)
	protected String Tag;

	/**
	 * 来源
	 */
	@Column(type = 1, length = 100)
	protected String Source;

	/**
	 * 源网址
	 */
	@Column(type = 1, length = 200)
	protected String SourceURL;

	/**
	 * 权重
	 */
	@Column(type = 8)
	protected Integer Weight;

	/**
	 * 集群发稿源
	 */
	@Column(type = 1, length = 100)
	protected String ClusterSource;

	/**
	 * 集群发稿目标
	 */
	@Column(type = 1, length = 100)
	protected String ClusterTarget;

	/**
	 * 是否投稿内容
	 */
	@Column(type = 1, length = 1)
	protected String ContributeFlag;

	/**
	 * 投稿人UID
	 */
	@Column(type = 7)
	protected Long ContributeUID;

	/**
	 * 自定义属性
	 */
	@Column(type = 1, length = 2000)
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
	@Column(type = 1, mandatory = true, length = 50)
	protected String AddUser;

	/**
	 * 添加时间
	 */
	@Column(type = 12, mandatory = true)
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
	 * Returns 0 when ID is null, so a caller cannot tell an unset key from a stored 0; code that
	 * asks whether a row has a key through this getter has to test for 0, not null.
	 */
	public long getID() {
		if (ID == null) {
			return 0L;
		}
		return ID.longValue();
	}

	/**
	 * Always stores a non-null boxed value, so getID afterwards returns exactly the argument, e.g.
	 * setID(15) then getID() gives 15.
	 */
	public void setID(long ID) {
		this.ID = new Long(ID);
	}

	/**
	 * Text overload: if StringUtil.isNull accepts the text, the key is cleared to null and getID
	 * then reports 0. Otherwise new Long parses it, so setID("15") stores 15, while text such as
	 * "15a" or a number outside the long range throws NumberFormatException before the assignment
	 * and leaves the previous ID in place. The other numeric String setters in this class follow
	 * the same pattern.
	 */
	public void setID(String ID) {
		if (StringUtil.isNull(ID)) {
			this.ID = null;
			return;
		} else {
			this.ID = new Long(ID);
		}
	}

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

	/**
	 * Same null-to-0 rule as getID, so a row with no catalog set reads as catalog 0; CatalogID
	 * leads both idx_article1 (with Status) and idx_article12 (with Status and OrderFlag).
	 */
	public long getCatalogID() {
		if (CatalogID == null) {
			return 0L;
		}
		return CatalogID.longValue();
	}

	public void setCatalogID(long CatalogID) {
		this.CatalogID = new Long(CatalogID);
	}

	public void setCatalogID(String CatalogID) {
		if (StringUtil.isNull(CatalogID)) {
			this.CatalogID = null;
			return;
		} else {
			this.CatalogID = new Long(CatalogID);
		}
	}

	public String getCatalogInnerCode() {
		return CatalogInnerCode;
	}

	public void setCatalogInnerCode(String CatalogInnerCode) {
		this.CatalogInnerCode = CatalogInnerCode;
	}

	public String getTopCatalog() {
		return TopCatalog;
	}

	public void setTopCatalog(String TopCatalog) {
		this.TopCatalog = TopCatalog;
	}

	public String getBranchInnerCode() {
		return BranchInnerCode;
	}

	public void setBranchInnerCode(String BranchInnerCode) {
		this.BranchInnerCode = BranchInnerCode;
	}

	public String getContentTypeID() {
		return ContentTypeID;
	}

	public void setContentTypeID(String ContentTypeID) {
		this.ContentTypeID = ContentTypeID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getSubTitle() {
		return SubTitle;
	}

	public void setSubTitle(String SubTitle) {
		this.SubTitle = SubTitle;
	}

	public String getShortTitle() {
		return ShortTitle;
	}

	public void setShortTitle(String ShortTitle) {
		this.ShortTitle = ShortTitle;
	}

	public String getTitleStyle() {
		return TitleStyle;
	}

	public void setTitleStyle(String TitleStyle) {
		this.TitleStyle = TitleStyle;
	}

	public String getShortTitleStyle() {
		return ShortTitleStyle;
	}

	public void setShortTitleStyle(String ShortTitleStyle) {
		this.ShortTitleStyle = ShortTitleStyle;
	}

	public String getSourceTitle() {
		return SourceTitle;
	}

	public void setSourceTitle(String SourceTitle) {
		this.SourceTitle = SourceTitle;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String Author) {
		this.Author = Author;
	}

	public String getEditor() {
		return Editor;
	}

	public void setEditor(String Editor) {
		this.Editor = Editor;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String Summary) {
		this.Summary = Summary;
	}

	public String getLinkFlag() {
		return LinkFlag;
	}

	public void setLinkFlag(String LinkFlag) {
		this.LinkFlag = LinkFlag;
	}

	/**
	 * Integer-backed counterpart of the long getters: null reads as 0 and the result is limited to
	 * the int range.
	 */
	public int getPlatformAttribute() {
		if (PlatformAttribute == null) {
			return 0;
		}
		return PlatformAttribute.intValue();
	}

	public void setPlatformAttribute(int PlatformAttribute) {
		this.PlatformAttribute = new Integer(PlatformAttribute);
	}

	/**
	 * Parses with new Integer, so the accepted range is that of int rather than long; "3000000000"
	 * throws NumberFormatException here and the field keeps its old value, whereas setStatus would
	 * accept the same text.
	 */
	public void setPlatformAttribute(String PlatformAttribute) {
		if (StringUtil.isNull(PlatformAttribute)) {
			this.PlatformAttribute = null;
			return;
		} else {
			this.PlatformAttribute = new Integer(PlatformAttribute);
		}
	}

	public int getAttribute() {
		if (Attribute == null) {
			return 0;
		}
		return Attribute.intValue();
	}

	public void setAttribute(int Attribute) {
		this.Attribute = new Integer(Attribute);
	}

	public void setAttribute(String Attribute) {
		if (StringUtil.isNull(Attribute)) {
			this.Attribute = null;
			return;
		} else {
			this.Attribute = new Integer(Attribute);
		}
	}

	public String getRedirectURL() {
		return RedirectURL;
	}

	public void setRedirectURL(String RedirectURL) {
		this.RedirectURL = RedirectURL;
	}

	public String getStaticFileName() {
		return StaticFileName;
	}

	public void setStaticFileName(String StaticFileName) {
		this.StaticFileName = StaticFileName;
	}

	/**
	 * Status, like CopyID and ContributeUID and unlike the other Long columns, is not marked
	 * mandatory, so null is a possible stored state; this getter still folds it to 0, making null
	 * and 0 look the same to callers.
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
	 * Null reads as 0. TopFlag is indexed with TopDate in idx_article10, but the two are set
	 * through separate methods and nothing in this class keeps them consistent, so a caller
	 * changing one decides whether the other must change too.
	 */
	public long getTopFlag() {
		if (TopFlag == null) {
			return 0L;
		}
		return TopFlag.longValue();
	}

	public void setTopFlag(long TopFlag) {
		this.TopFlag = new Long(TopFlag);
	}

	public void setTopFlag(String TopFlag) {
		if (StringUtil.isNull(TopFlag)) {
			this.TopFlag = null;
			return;
		} else {
			this.TopFlag = new Long(TopFlag);
		}
	}

	public Date getTopDate() {
		return TopDate;
	}

	public void setTopDate(Date TopDate) {
		this.TopDate = TopDate;
	}

	/**
	 * Clears the date when StringUtil.isNull accepts the text; otherwise conversion is left
	 * entirely to DateUtil.parseDateTime, so the accepted text format and the behaviour on
	 * unparsable text are those of that utility. The other date String setters take the same
	 * route.
	 */
	public void setTopDate(String TopDate) {
		if (StringUtil.isNull(TopDate)) {
			this.TopDate = null;
			return;
		} else {
			this.TopDate = DateUtil.parseDateTime(TopDate);
		}
	}

	public String getTemplateFlag() {
		return TemplateFlag;
	}

	public void setTemplateFlag(String TemplateFlag) {
		this.TemplateFlag = TemplateFlag;
	}

	public String getTemplate() {
		return Template;
	}

	public void setTemplate(String Template) {
		this.Template = Template;
	}

	/**
	 * Null reads as 0, so a row whose OrderFlag was never set sorts as 0 for any code that orders
	 * through this getter, even though the field itself holds null.
	 */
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

	public String getReferName() {
		return ReferName;
	}

	public void setReferName(String ReferName) {
		this.ReferName = ReferName;
	}

	public String getReferURL() {
		return ReferURL;
	}

	public void setReferURL(String ReferURL) {
		this.ReferURL = ReferURL;
	}

	public String getKeyword() {
		return Keyword;
	}

	public void setKeyword(String Keyword) {
		this.Keyword = Keyword;
	}

	public String getRelativeContent() {
		return RelativeContent;
	}

	public void setRelativeContent(String RelativeContent) {
		this.RelativeContent = RelativeContent;
	}

	public String getRecommendBlock() {
		return RecommendBlock;
	}

	public void setRecommendBlock(String RecommendBlock) {
		this.RecommendBlock = RecommendBlock;
	}

	/**
	 * Integer-backed; null reads as 0. CopyType is indexed together with CopyID in idx_article11.
	 */
	public int getCopyType() {
		if (CopyType == null) {
			return 0;
		}
		return CopyType.intValue();
	}

	public void setCopyType(int CopyType) {
		this.CopyType = new Integer(CopyType);
	}

	public void setCopyType(String CopyType) {
		if (StringUtil.isNull(CopyType)) {
			this.CopyType = null;
			return;
		} else {
			this.CopyType = new Integer(CopyType);
		}
	}

	/**
	 * Null reads as 0; leaving both CopyID and CopyType unset therefore reads as 0 and 0 through
	 * their getters.
	 */
	public long getCopyID() {
		if (CopyID == null) {
			return 0L;
		}
		return CopyID.longValue();
	}

	public void setCopyID(long CopyID) {
		this.CopyID = new Long(CopyID);
	}

	public void setCopyID(String CopyID) {
		if (StringUtil.isNull(CopyID)) {
			this.CopyID = null;
			return;
		} else {
			this.CopyID = new Long(CopyID);
		}
	}

	/**
	 * setHitCount replaces the count rather than adding to it; to increment, read, add and write
	 * back, e.g. a stored 41 becomes 42 with setHitCount(getHitCount() + 1). A null count reads as
	 * 0, so the first such increment on an unset row yields 1.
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

	/**
	 * Mandatory like HitCount, yet null still reads as 0 here; the long setter replaces the stored
	 * value outright.
	 */
	public long getStickTime() {
		if (StickTime == null) {
			return 0L;
		}
		return StickTime.longValue();
	}

	public void setStickTime(long StickTime) {
		this.StickTime = new Long(StickTime);
	}

	public void setStickTime(String StickTime) {
		if (StringUtil.isNull(StickTime)) {
			this.StickTime = null;
			return;
		} else {
			this.StickTime = new Long(StickTime);
		}
	}

	public String getPublishFlag() {
		return PublishFlag;
	}

	public void setPublishFlag(String PublishFlag) {
		this.PublishFlag = PublishFlag;
	}

	public String getPriority() {
		return Priority;
	}

	public void setPriority(String Priority) {
		this.Priority = Priority;
	}

	public String getIsLock() {
		return IsLock;
	}

	public void setIsLock(String IsLock) {
		this.IsLock = IsLock;
	}

	public String getLockUser() {
		return LockUser;
	}

	public void setLockUser(String LockUser) {
		this.LockUser = LockUser;
	}

	public Date getPublishDate() {
		return PublishDate;
	}

	public void setPublishDate(Date PublishDate) {
		this.PublishDate = PublishDate;
	}

	/**
	 * Same null-or-parse route as setTopDate(String). PublishDate has its own single-column index,
	 * idx_article4, as DownlineDate and ArchiveDate have idx_article8 and idx_article9.
	 */
	public void setPublishDate(String PublishDate) {
		if (StringUtil.isNull(PublishDate)) {
			this.PublishDate = null;
			return;
		} else {
			this.PublishDate = DateUtil.parseDateTime(PublishDate);
		}
	}

	public Date getDownlineDate() {
		return DownlineDate;
	}

	public void setDownlineDate(Date DownlineDate) {
		this.DownlineDate = DownlineDate;
	}

	public void setDownlineDate(String DownlineDate) {
		if (StringUtil.isNull(DownlineDate)) {
			this.DownlineDate = null;
			return;
		} else {
			this.DownlineDate = DateUtil.parseDateTime(DownlineDate);
		}
	}

	public Date getArchiveDate() {
		return ArchiveDate;
	}

	public void setArchiveDate(Date ArchiveDate) {
		this.ArchiveDate = ArchiveDate;
	}

	public void setArchiveDate(String ArchiveDate) {
		if (StringUtil.isNull(ArchiveDate)) {
			this.ArchiveDate = null;
			return;
		} else {
			this.ArchiveDate = DateUtil.parseDateTime(ArchiveDate);
		}
	}

	public String getLogoFile() {
		return LogoFile;
	}

	public void setLogoFile(String LogoFile) {
		this.LogoFile = LogoFile;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String Tag) {
		this.Tag = Tag;
	}

	public String getSource() {
		return Source;
	}

	public void setSource(String Source) {
		this.Source = Source;
	}

	public String getSourceURL() {
		return SourceURL;
	}

	public void setSourceURL(String SourceURL) {
		this.SourceURL = SourceURL;
	}

	/**
	 * Integer-backed like CopyType; a null weight reads as 0, and the String setter accepts only
	 * text within the int range.
	 */
	public int getWeight() {
		if (Weight == null) {
			return 0;
		}
		return Weight.intValue();
	}

	public void setWeight(int Weight) {
		this.Weight = new Integer(Weight);
	}

	public void setWeight(String Weight) {
		if (StringUtil.isNull(Weight)) {
			this.Weight = null;
			return;
		} else {
			this.Weight = new Integer(Weight);
		}
	}

	public String getClusterSource() {
		return ClusterSource;
	}

	public void setClusterSource(String ClusterSource) {
		this.ClusterSource = ClusterSource;
	}

	public String getClusterTarget() {
		return ClusterTarget;
	}

	public void setClusterTarget(String ClusterTarget) {
		this.ClusterTarget = ClusterTarget;
	}

	public String getContributeFlag() {
		return ContributeFlag;
	}

	public void setContributeFlag(String ContributeFlag) {
		this.ContributeFlag = ContributeFlag;
	}

	/**
	 * Not mandatory; a null UID reads as 0, so through this getter 0 is what a missing contributor
	 * id looks like.
	 */
	public long getContributeUID() {
		if (ContributeUID == null) {
			return 0L;
		}
		return ContributeUID.longValue();
	}

	public void setContributeUID(long ContributeUID) {
		this.ContributeUID = new Long(ContributeUID);
	}

	public void setContributeUID(String ContributeUID) {
		if (StringUtil.isNull(ContributeUID)) {
			this.ContributeUID = null;
			return;
		} else {
			this.ContributeUID = new Long(ContributeUID);
		}
	}

	public String getConfigProps() {
		return ConfigProps;
	}

	public void setConfigProps(String ConfigProps) {
		this.ConfigProps = ConfigProps;
	}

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
	 * Unlike the numeric getters, date getters pass null straight through and return the stored
	 * Date object itself, so a caller that mutates the returned Date changes this row's value.
	 */
	public Date getAddTime() {
		return AddTime;
	}

	public void setAddTime(Date AddTime) {
		this.AddTime = AddTime;
	}

	/**
	 * AddTime is marked mandatory, yet this overload stores null for text StringUtil.isNull
	 * accepts, so the caller must supply a real time before the row is written.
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
	 * ModifyTime is not mandatory, so the null stored here for text StringUtil.isNull accepts is
	 * an ordinary state; other text is parsed by DateUtil.parseDateTime, like the other dates.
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
