/*
 * Maps a row of dm_business_domain and declares the JPQL lookups and native SQL deletes that are
 * run by name. The list query keeps only enabled rows and combines optional filters, each switched
 * off by binding 1 to its on-flag, with results ordered by layerOrder. copy() yields a new,
 * unsaved entity that carries most column values but has no id, pid or enabled value. classType is
 * not persisted and always reports the runtime class name.
 */
package design.category.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import mda.metadata.enums.UsageEnum;

import org.hibernate.annotations.GenericGenerator;

/**
 * The code lookup needs both code and version bound. The conditions lookup applies like to name or
 * remark as given, so callers supply the wildcards, for example "%sales%". The id-and-type lookup
 * compares the parameter named dataTypes with =, so there it takes a single value rather than a
 * list.
 */
@Entity
@Table(name = "dm_business_domain")
@NamedQueries({
		// With onMaxVersion set to 0, only rows whose version equals the maximum version are kept.
		// That maximum is taken over every row, without the enabled or project filters, and it is
		// a text comparison because version is a String, so "9" ranks above "10".
		@NamedQuery(name = "businessDomainDAO.getBusinessDomainList", query = " from BusinessDomain t where t.enabled = 1 and (1 = :onProject or t.project = :project) "
				+ " and (1 = :onVersion or t.version = :version) and (1=:oncatalogScheme or t.catalogScheme = :catalogScheme)"
				+ " and (1=:onpid or t.pid = :pid) and (1=:onusage or t.usage = :usage) and (1 = :onCodes or t.code in (:codes)) and (1 = :onVersions or t.version in (:versions))"
				+ " and (1 = :onMaxVersion or t.version = (select max(b.version) from BusinessDomain b)) order by t.layerOrder"), // 这条注解为获得业务域列表
		@NamedQuery(name = "businessDomainDAO.getBusinessDomainListByCode", query = " from BusinessDomain t where t.enabled = 1 and t.code = :code and t.version = :version"),
		@NamedQuery(name = "businessDomainDAO.getBusinessDomainListByConditions", query = " from BusinessDomain t where t.enabled = 1 and (t.name like :name"
						+ " or t.remark like :remark)"), // 模糊查询
		@NamedQuery(name = "businessDomainDAO.getBusinessDomainByIdAndType", query = " from BusinessDomain t where t.enabled = 1 "
						+ "and t.id = :id and t.dataType = :dataTypes ") })
@NamedNativeQueries({
		// These deletes are native SQL against the table. The ids delete removes only rows in
		// bdlist whose dataType also equals :dataTypes, while the other two remove by a single id
		// or by a whole version.
		@NamedNativeQuery(name = "businessDomainDAO.deleteBusinessDomainByIdS", query = "delete from dm_business_domain where id in (:bdlist)"
						+ " and dataType = :dataTypes", resultClass = BusinessDomain.class), // 删除
		@NamedNativeQuery(name = "businessDomainDAO.deleteBusinessDomainById", query = "delete from dm_business_domain where id = :id", resultClass = BusinessDomain.class),
		@NamedNativeQuery(name = "businessDomainDAO.deleteBusinessDomainByVersion", query = "delete from dm_business_domain where version = :version", resultClass = BusinessDomain.class), })
public class BusinessDomain implements Serializable {

	private static final long serialVersionUID = -3841908597534202905L;

	// Id values come from the UUIDGenerator class registered under the name "system-uuid".
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	private String id;

	private String pid;

	// The constant's name is stored, so renaming a UsageEnum constant leaves existing rows holding
	// a name that no longer exists.
	@Enumerated(EnumType.STRING)
	private UsageEnum usage;

	private String code;

	private String name;

	private String remark;

	private String project;

	private String recorder;

	private Date recordDate;

	private String version;

	private String dataType;

	// The list query orders by this String, so a layer "10" sorts before "9".
	private String layerOrder;

	private String codePackage;

	private String catalogScheme;
	
	// Not persisted; the accessors below ignore its stored value.
	@Transient
	private String classType;

	// The named lookups return a row only when this column equals 1, and copy() leaves it null.
	private Boolean enabled;
	// constructors

	public BusinessDomain() {
	}

	/**
	 * minimal constructor
	 */
	public BusinessDomain(String id) {
		this.id = id;
	}

	// The id is left unset, so saving the copy gets a fresh generated id; pid and enabled stay
	// null.
	public BusinessDomain copy() {
		BusinessDomain newEntity = new BusinessDomain();
		newEntity.setCode(this.getCode());
		newEntity.setName(this.getName());
		newEntity.setRemark(this.getRemark());
		newEntity.setProject(this.getProject());
		newEntity.setRecorder(this.getRecorder());
		newEntity.setRecordDate(this.getRecordDate());
		newEntity.setDataType(this.getDataType());
		newEntity.setVersion(this.getVersion());
		newEntity.setLayerOrder(this.getLayerOrder());
		newEntity.setCodePackage(this.getCodePackage());
		newEntity.setCatalogScheme(this.getCatalogScheme());
		newEntity.setUsage(this.getUsage());
		return newEntity;
	}
	
	// Returns the runtime simple class name, for example "BusinessDomain", whatever was set.
	public String getClassType() {
		return this.getClass().getSimpleName();
	}
	// The argument is ignored, and the field receives the runtime class name.
	public void setClassType(String classType) {
		this.classType = this.getClass().getSimpleName();
	}

	public String getVersion() {
		return this.version;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the layerOrder
	 */
	public String getLayerOrder() {
		return layerOrder;
	}

	/**
	 * @param layerOrder
	 *            the layerOrder to set
	 */
	public void setLayerOrder(String layerOrder) {
		this.layerOrder = layerOrder;
	}

	public String getCodePackage() {
		return this.codePackage;
	}

	public void setCodePackage(String codePackage) {
		this.codePackage = codePackage;
	}

	public String getDataType() {
		return this.dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getProject() {
		return this.project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getRecorder() {
		return this.recorder;
	}

	public UsageEnum getUsage() {
		return usage;
	}

	public void setUsage(UsageEnum usage) {
		this.usage = usage;
	}

	public void setRecorder(String recorder) {
		this.recorder = recorder;
	}

	public Date getRecordDate() {
		return this.recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public String getCatalogScheme() {
		return catalogScheme;
	}

	public void setCatalogScheme(String catalogScheme) {
		this.catalogScheme = catalogScheme;
	}

}
