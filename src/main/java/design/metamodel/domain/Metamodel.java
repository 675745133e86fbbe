/*
 * JPA entity for table DM_METAMODEL: each row describes one metamodel item, with its usage, name,
 * data type and length limits, validation flags, registration and management details, and form
 * display settings. The static helpers turn a usage string into a catalog layer code. INDICATOR
 * usage gets "1003" for entities and "1004" for properties; any other value, null included, gets
 * "1001" and "10020". The class-level named queries list all rows, filter by exact name, or count
 * rows. Apart from the id, every field is plain state set through its accessors.
 */
package design.metamodel.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.metadata.enums.DataType;
import mda.metadata.enums.DisplayComponent;
import mda.metadata.enums.UsageEnum;

import org.hibernate.annotations.GenericGenerator;

/**
 * 元数据管理-元模型管理：域模型及其属性建模
 */
@Entity
@Table(name = "DM_METAMODEL")
@NamedQueries({
		// The ByConditions and ByName queries have the same HQL text, so both bind one :name
		// parameter and match only rows whose name equals it exactly.
		@NamedQuery(name = "metamodelDao.getMetamodelList", query = "from Metamodel t "),
		@NamedQuery(name = "metamodelDao.getMetamodelListByConditions", query = "from Metamodel t where t.name=:name"),
		@NamedQuery(name = "metamodelDao.getMetamodelListByName", query = "from Metamodel t where t.name=:name"), @NamedQuery(name = "metamodelDao.getMetamodelListCount", query = "select count(*) from Metamodel t ") })
public class Metamodel implements Serializable {
	private static final long serialVersionUID = -1017203029904389930L;

	// The helpers below return their own literal strings and never read these constants, so
	// editing a constant here does not change what getEntityLayer or getPropertyLayer returns.
	public static final  String LAYERORDER_ENTITY="1001";

	public static final  String LAYERORDER_PROPERTY="10020";

	public static final  String LAYERORDER_INDICATOR_ENTITY="1003";

	public static final  String LAYERORDER_INDICATOR_PROPERTY="1004";

	// Compares usage with the string form of UsageEnum.INDICATOR, calling equals on the constant's
	// side so a null usage is allowed and falls through to the default. If that string form is
	// "INDICATOR", then "INDICATOR" gives "1003", while "OTHER", "" or null give "1001".
	public static String getEntityLayer(String usage){
		String entityLayer="1001";
		if (UsageEnum.INDICATOR.toString().equals(usage)){
			entityLayer="1003";
		}
		return entityLayer;
	}

	// Same choice as getEntityLayer, but for property rows: the indicator usage string gives
	// "1004", and every other input gives "10020".
	public static String getPropertyLayer(String usage){
		String propLayer="10020";
		if (UsageEnum.INDICATOR.toString().equals(usage)){
			propLayer="1004";
		}
		return propLayer;
	}


	// The key is a String produced by the generator named system-uuid, which the next annotation
	// declares with the framework UUIDGenerator class as its strategy.
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	private String id;

	// Stored as the enum constant's name, so reordering UsageEnum constants leaves existing rows
	// valid, but renaming a constant breaks rows that already hold the old name.
	@Enumerated(EnumType.STRING)
	@Column(name = "usage")
	private UsageEnum usage;
	@Column(name = "name")
	private String name;

	// Fields without @Column, like this one, are mapped under a column name derived from the field
	// name by the persistence setup's naming rules.
	private String cnName;
	
	@Column(name = "CATALOG_LAYER")
	private String catalogLayer;

	// With no @Enumerated, JPA stores this enum by ordinal, so inserting or reordering DataType
	// constants changes the meaning of values already stored.
	private DataType datatype;

	private Long length;

	private Long minLength;

	private Long maxLength;

	private Long presicion;

	private String unit;

	private String format;

	@Column(name = "VALUE_DOMAIN")
	private String valueDomain;

	// New instances start with false in these Boolean flags, and a loaded row overwrites them with
	// its column values.
	private Boolean isNotNull = false;

	private Boolean isUnique = false;

	@Column(name = "DATA_DESCRIPTION")
	private String dataDescription;

	private String description;

	private Boolean isBaseMetadata = false;

	private Boolean isPropertyMetadata = false;

	@Column(name = "REGIST_AUTHORITY")
	private String registAuthority;

	private String register;

	@Column(name = "MANAGE_ORG")
	private String manageOrg;

	private String submitter;

	private Date submitDate;

	private String charge;

	@Column(name = "MANAGE_RECORD")
	private String manageRecord;

	// Like datatype, this enum has no @Enumerated and is persisted by ordinal, so the order of
	// DisplayComponent constants must stay fixed once data exists.
	private DisplayComponent displayComponent;

	private Integer colspan;

	private String defaultValue;

	// Unlike the flags above, this flag and isDisplayInList have no default and stay null until
	// set, so unboxing their getters into a boolean can throw.
	private Boolean isDisplay;

	private Boolean isDisplayInList;

	private Integer orderNo;

	private String callFun;

	private String createType;

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DisplayComponent getDisplayComponent() {
		return displayComponent;
	}
	
	public String getCreateType() {
		return createType;
	}

	public void setCreateType(String createType) {
		this.createType = createType;
	}

	public void setDisplayComponent(DisplayComponent displayComponent) {
		this.displayComponent = displayComponent;
	}

	public Integer getColspan() {
		return colspan;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public UsageEnum getUsage() {
		return usage;
	}

	public void setUsage(UsageEnum usage) {
		this.usage = usage;
	}

	public void setColspan(Integer colspan) {
		this.colspan = colspan;
	}

	public Boolean getIsDisplay() {
		return isDisplay;
	}

    public String getCallFun() {
        return callFun;
    }

    public void setCallFun(String callFun) {
        this.callFun = callFun;
    }

    public void setIsDisplay(Boolean isDisplay) {
		this.isDisplay = isDisplay;
	}

	public Integer getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Boolean getIsDisplayInList() {
		return isDisplayInList;
	}

	public void setIsDisplayInList(Boolean isDisplayInList) {
		this.isDisplayInList = isDisplayInList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public DataType getDatatype() {
		return datatype;
	}

	public void setDatatype(DataType datatype) {
		this.datatype = datatype;
	}

	public Long getMinLength() {
		return minLength;
	}

	public void setMinLength(Long minLength) {
		this.minLength = minLength;
	}

	public Long getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Long maxLength) {
		this.maxLength = maxLength;
	}

	public Long getPresicion() {
		return presicion;
	}

	public void setPresicion(Long presicion) {
		this.presicion = presicion;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getValueDomain() {
		return valueDomain;
	}

	public void setValueDomain(String valueDomain) {
		this.valueDomain = valueDomain;
	}

	public Boolean getIsNotNull() {
		return isNotNull;
	}

	public void setIsNotNull(Boolean isNotNull) {
		this.isNotNull = isNotNull;
	}

	public Boolean getIsUnique() {
		return isUnique;
	}

	public void setIsUnique(Boolean isUnique) {
		this.isUnique = isUnique;
	}

	public String getDataDescription() {
		return dataDescription;
	}

	public void setDataDescription(String dataDescription) {
		this.dataDescription = dataDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getIsBaseMetadata() {
		return isBaseMetadata;
	}

	public void setIsBaseMetadata(Boolean isBaseMetadata) {
		this.isBaseMetadata = isBaseMetadata;
	}

	public Boolean getIsPropertyMetadata() {
		return isPropertyMetadata;
	}

	public void setIsPropertyMetadata(Boolean isPropertyMetadata) {
		this.isPropertyMetadata = isPropertyMetadata;
	}

	public String getRegistAuthority() {
		return registAuthority;
	}

	public void setRegistAuthority(String registAuthority) {
		this.registAuthority = registAuthority;
	}

	public String getRegister() {
		return register;
	}

	public void setRegister(String register) {
		this.register = register;
	}

	public String getManageOrg() {
		return manageOrg;
	}

	public String getCatalogLayer() {
		return catalogLayer;
	}

	public void setCatalogLayer(String catalogLayer) {
		this.catalogLayer = catalogLayer;
	}

	public void setManageOrg(String manageOrg) {
		this.manageOrg = manageOrg;
	}

	public String getSubmitter() {
		return submitter;
	}

	public void setSubmitter(String submitter) {
		this.submitter = submitter;
	}

	public Date getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getManageRecord() {
		return manageRecord;
	}

	public void setManageRecord(String manageRecord) {
		this.manageRecord = manageRecord;
	}

	
}
