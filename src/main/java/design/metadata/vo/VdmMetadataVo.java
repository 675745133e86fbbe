/*
 * A mutable bean for one view definition: its name and description, two SQL texts and a list of
 * filter conditions. Each condition in filterList can carry its own children, so the list holds
 * the top level of a condition tree. Two flags start with defaults, updates off and service
 * generation on. Because they are boxed Booleans, their setters can also store null.
 */
package design.metadata.vo;

import java.util.List;

public class VdmMetadataVo {

	private String id;
	
	/** 名称 */
	private String Name;
	/** 是否允许修改 */
	private Boolean isUpdatable = false;

	/** 是否要生成服务方法 */
	private Boolean allowGenerateService = true;

	/** 视图定义SQL */
	private String generatedSelectSql;

	/** 自定义视图SQL */
	private String modifiedSelectSql;

	/** 别名 */
	private String description;

	private String packageName;

	/** 视图中心实体包含一组受限对象的定义 */
	private List<VdmConditionsVo> filterList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public Boolean getIsUpdatable() {
		return isUpdatable;
	}

	public void setIsUpdatable(Boolean isUpdatable) {
		this.isUpdatable = isUpdatable;
	}

	public Boolean getAllowGenerateService() {
		return allowGenerateService;
	}

	public void setAllowGenerateService(Boolean allowGenerateService) {
		this.allowGenerateService = allowGenerateService;
	}

	public String getGeneratedSelectSql() {
		return generatedSelectSql;
	}

	public void setGeneratedSelectSql(String generatedSelectSql) {
		this.generatedSelectSql = generatedSelectSql;
	}

	public String getModifiedSelectSql() {
		return modifiedSelectSql;
	}

	public void setModifiedSelectSql(String modifiedSelectSql) {
		this.modifiedSelectSql = modifiedSelectSql;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<VdmConditionsVo> getFilterList() {
		return filterList;
	}

	public void setFilterList(List<VdmConditionsVo> filterList) {
		this.filterList = filterList;
	}

	

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	
}
