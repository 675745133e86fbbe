/*
 * Maps a row of dm_catalog and declares the JPQL lookups and native SQL deletes that are run by
 * name. They follow the same on-flag pattern: binding 1 to a flag disables its filter, and only
 * rows with enabled = 1 are returned. Both the id-based lookup and the id-list delete are
 * additionally scoped by catalogScheme. copy() produces an unsaved entity that keeps enabled but
 * drops id and pid.
 */
package design.category.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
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
 * The code lookup needs both code and version. The conditions lookup applies like to name or
 * remark with caller-supplied wildcards, and the id lookup matches only when catalogScheme also
 * equals the bound value.
 */
@Entity
@Table(name = "dm_catalog")
@NamedQueries({
		// With onMaxVersion at 0, rows must carry the highest version found across all Catalog
		// rows, compared as text. Results are ordered by the String layerOrder, so "10" precedes
		// "9".
		@NamedQuery(name = "catalogDAO.getCatalogList", query = " from Catalog t where t.enabled = 1 and (1 = :onProject or t.project = :project) "
				+ " and (1 = :onVersion or t.version = :version) and (1=:oncatalogScheme or t.catalogScheme = :catalogScheme)"
				+ " and (1=:onpid or t.pid = :pid) and (1 = :onCodes or t.code in (:codes)) and (1 = :onVersions or t.version in (:versions))"
				+ " and (1 = :onMaxVersion or t.version = (select max(b.version) from Catalog b))  and (1=:onusage or t.usage = :usage) order by t.layerOrder"), // 这条注解为获得目录列表
		@NamedQuery(name = "catalogDAO.getCatalogListByCode", query = " from Catalog t where t.enabled = 1 and t.code = :code and t.version = :version"),
		@NamedQuery(name = "catalogDAO.getCatalogListByConditions", query = " from Catalog t where t.enabled = 1 and (t.name like :name"
						+ " or t.remark like :remark)"), // 模糊查询
		@NamedQuery(name = "catalogDAO.getCatalogByIdAndType", query = " from Catalog t where t.enabled = 1 "
						+ "and t.id = :id and t.catalogScheme = :catalogScheme ") })
@NamedNativeQueries({
		// The ids delete removes only listed rows whose catalogScheme also matches. The other two
		// deletes remove by one id or by every row of a version, without checking enabled.
		@NamedNativeQuery(name = "catalogDAO.deleteCatalogByIdS", query = "delete from dm_catalog where id in (:bdlist)"
						+ " and catalogScheme = :catalogScheme", resultClass = Catalog.class), // 删除
		@NamedNativeQuery(name = "catalogDAO.deleteCatalogById", query = "delete from dm_catalog where id = :id", resultClass = Catalog.class),
		@NamedNativeQuery(name = "catalogDAO.deleteCatalogByVersion", query = "delete from dm_catalog where version = :version", resultClass = Catalog.class), })
public class Catalog implements Serializable {

	private static final long serialVersionUID = -3841908597534202905L;

	// Id values come from the UUIDGenerator class registered under the name "system-uuid".
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	private String id;

	private String pid;

	// The constant's name is stored in the usage column, so renaming a UsageEnum constant leaves
	// old rows holding a name that no longer exists.
	@Enumerated(EnumType.STRING)
	@Column(name = "usage")
	private UsageEnum usage;

	@Column(name = "code")
	private String code;

	@Column(name = "name")
	private String name;

	private String remark;

	private String project;

	private String recorder;

	private Date recordDate;

	private String version;

	private String layerOrder;

	private String enName;

	// Filtered by the list query and required by both the id lookup and the id-list delete.
	private String catalogScheme;// 目录分类框架

	// The named lookups skip any row where this column is not 1.
	private Boolean enabled;
	
	// Not persisted; getClassType derives its value instead of reading this field.
	@Transient
	private String classType;

	// constructors
	public Catalog() {
	}

	/**
	 * minimal constructor
	 */
	public Catalog(String id) {
		this.id = id;
	}

	// Unlike the id and pid, the enabled value is carried over, so a copy of a disabled catalog
	// stays hidden from the lookups once saved.
	public Catalog copy() {
		Catalog newEntity = new Catalog();
		newEntity.setCode(this.getCode());
		newEntity.setName(this.getName());
		newEntity.setRemark(this.getRemark());
		newEntity.setProject(this.getProject());
		newEntity.setRecorder(this.getRecorder());
		newEntity.setRecordDate(this.getRecordDate());
		newEntity.setVersion(this.getVersion());
		newEntity.setLayerOrder(this.getLayerOrder());
		newEntity.setEnName(this.getEnName());
		newEntity.setCatalogScheme(this.getCatalogScheme());
		newEntity.setEnabled(this.getEnabled());
		newEntity.setUsage(this.getUsage());
		return newEntity;
	}
	
	// Returns the runtime simple class name, for example "Catalog", whatever was set.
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

	public String getId() {
		return this.id;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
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

	public UsageEnum getUsage() {
		return usage;
	}

	public void setUsage(UsageEnum usage) {
		this.usage = usage;
	}

	public String getRecorder() {
		return this.recorder;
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
