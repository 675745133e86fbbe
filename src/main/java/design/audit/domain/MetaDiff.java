/*
 * Maps one recorded change to a modelling entity onto table dm_ver_metadiff. Each row records
 * which entity and owner changed, the operation code, and the field touched with its old and new
 * values, plus display names for the entity, table and column. The class also declares the JPQL
 * searches and native id-list delete that MetaDiffDAO runs by name, with constants for operation
 * codes and entity type names. A row saved with a null id gets one from the sequence-based
 * generator.
 */
package design.audit.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * DDL增量记录实体
 */
@Entity
@Table(name = "dm_ver_metadiff")
@NamedQueries({
    // All nine conditions are optional, projectId included, so binding every flag to "1" returns
    // the whole table, and the flag names must match those MetaDiffDAO binds. The
    // user-and-operation query below has no flags and sorts by the operation code.
    @NamedQuery(name = "metaDiffDAO.getMetaDiffsList",
            query ="  from MetaDiff t"
        +"  where (:entityIdOn = '1' or t.entityId = :entityId)"
        +"    and (:entityNameOn = '1' or t.entityName = :entityName)"
        +"    and (:entityOwnerNameOn = '1' or t.entityOwnerName = :entityOwnerName)"
        +"    and (:entityOwnerIdOn = '1' or t.entityOwnerId = :entityOwnerId)"
        +"    and (:operationOn = '1' or t.operation = :operation)"
        +"    and (:fieldNameOn = '1' or t.fieldName = :fieldName)"
        +"    and (:projectIdOn = '1' or t.projectId = :projectId)"
        +"    and (:auditIdOn = '1' or t.auditId = :auditId)"
        +"   and (:userIdOn = '1' or t.userId = :userId)" ),
        
        @NamedQuery(name = "metaDiffDAO.getMetaDiffsListByUserAandOperation",
        query =" from MetaDiff where userId = :userId and operation in (:operation) order by operation" )
        
        })
@NamedNativeQueries({
    // This native bulk delete bypasses the persistence context, so MetaDiff objects already loaded
    // keep their state. bdlist must be a collection of String ids.
    @NamedNativeQuery(name = "metaDiffDAO.deleteByIds", query = "delete from dm_ver_metadiff where id in (:bdlist)", resultClass = MetaDiff.class) })

public class MetaDiff {

    /**
     * 操作类型： 新增：C
     */
    public static final String OPER_CREATE ="C";
    /**
     * 操作类型： 更新：U
     */
    public static final String OPER_MODIFY ="U";
    /**
     * 操作类型： 删除：D
     */
    public static final String OPER_DELETE ="D";

    /**
     * 实体类型（元数据定义）
     */
    public static final String ENTITY_SNAME_METADATA ="Metadata";

    /**
     * 实体属性类型（元数据定义）
     */
    public static final String ENTITY_SNAME_METADATA_PRO ="MetadataProperty";

    /**
     * 实体类型（存储模型定义）
     */
    public static final String ENTITY_SNAME_STORING_MODEL ="StoringModel";

    /**
     * 实体属性类型（存储模型定义）
     */
    public static final String ENTITY_SNAME_STORING_MODEL_PRO ="StoringModelProperty";

    /**
     * 实体类型（关系定义）
     */
    public static final String ENTITY_SNAME_METADATA_RELA ="MetadataRelationship";
    /**
     * 实体属性类型（关系定义）
     */
    public static final String ENTITY_SNAME_METADATA_PRO_RELA ="MetadataProRelate";

    /**
     * 实体类型（消费模型定义）
     */
    public static final String ENTITY_SNAME_CONSUMING_MODEL ="ConsumingModel";

    /**
     * 实体属性类型 （消费模型定义）
     */
    public static final String ENTITY_SNAME_CONSUMING_MODEL_PRO ="ConsumingModelProperty";

    /**
     * 实体类型（交换模型定义）
     */
    public static final String ENTITY_SNAME_EXCHANGING_MODEL ="ExchangingModel";

    /**
     * 实体属性类型（交换模型定义）
     */
    public static final String ENTITY_SNAME_EXCHANGING_MODEL_PRO ="ExchangingModelProperty";
    /**
     * 实体类型（分析数据模型定义）
     */
    public static final String ENTITY_SNAME_ANALYZING_MODEL ="AnalyzingModel";
    /**
     * 实体属性类型（分析数据模型定义）
     */
    public static final String ENTITY_SNAME_ANALYZING_MODEL_PRO ="AnalyzingModelProperty";

    /**
     * 实体类型（物理数据模型）
     */
    public static final String ENTITY_SNAME_PDM ="Pdm";

    /**
     * 实体属性类型（物理数据模型）
     */
    public static final String ENTITY_SNAME_PDM_PRO ="PdmProperty";

    /**
     * 实体类型（物理数据模型约束）
     */
    public static final String ENTITY_SNAME_PDM_CONSTRAINT ="PdmConstraint";

    /**
     * 实体类型（业务视图数据模型）
     */
    public static final String ENTITY_SNAME_VDM ="Vdm";

    /**
     * 实体属性类型（业务视图数据模型）
     */
    public static final String ENTITY_SNAME_VDM_PRO ="VdmProperty";

    // A value of the sequence SEQ_IDSE_METADIFF held as a String (the audit ids' generator).
    @Id
    @GenericGenerator(name = "SEQ_IDSE_METADIFF", strategy = "design.audit.domain.Audit$IdGenerator",
            parameters = @Parameter(name = "sequence_name", value = "SEQ_IDSE_METADIFF"))
    @GeneratedValue(generator="SEQ_IDSE_METADIFF")
    private String id;
    
    /**
     * 实体ID
     */
    private String entityId;
    
    /**
     * 实体类型
     */
    private String entityName;
    
    /**
     * 实体上一级ID
     */
    private String entityOwnerId;
    
    /**
     * 实体上一级类型
     */
    private String entityOwnerName;
    
    /**
     * 实体包名称
     */
    private String entityPackageName;
    
    /**
     * 操作类型
     */
    private String operation;
    
    /**
     * 实体属性名称
     */
    private String fieldName;
    
    /**
     * 旧值
     */
    private String oldValue;
    
    /**
     * 新值
     */
    private String newValue;
    
    /**
     * 项目ID
     */
    private String projectId;
    
    /**
     * 评审ID
     */
    private Long auditId;
    
    private String fieldcname;
    
    // Applied by getMetaDiffsList when userIdOn is "0" and required by
    // getMetaDiffsListByUserAandOperation. MetaDiffDAO binds it from the search value's toString.
    private String userId;
    
    /**
     * 实体中文名称
     */
    private String entityCName;
    
    
    /**
     * 表英文名称
     */
    private String tableeName;
    
    /**
     * 表中文名称
     */
    private String tablecName;
    
    /**
     * 列中文名称
     */
    private String colcName;
    
    /**
     * 列英文名称
     */
    private String coleName;
    
    /**
     * 格式化后的旧值
     */
    private String formatOldValue;
    
    /**
     * 格式化后的新值
     */
    private String formatNewValue;
    
    
    
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // saveMetaDiff treats a null or blank id as a new row and clears it so the generator assigns
    // one.
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    // Matched exactly by the entityName filter, so searches must use the same spelling, e.g.
    // "MetadataProperty" from ENTITY_SNAME_METADATA_PRO.
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityOwnerId() {
        return entityOwnerId;
    }

    // Filtered alongside entityOwnerName in getMetaDiffsList, but each has its own flag, so either
    // can be applied alone.
    public void setEntityOwnerId(String entityOwnerId) {
        this.entityOwnerId = entityOwnerId;
    }

    public String getEntityOwnerName() {
        return entityOwnerName;
    }

    public void setEntityOwnerName(String entityOwnerName) {
        this.entityOwnerName = entityOwnerName;
    }

    // Compared as text by both named queries and used as the sort key of the user-and-operation
    // query, so with the codes above "C" rows come before "D" and then "U".
    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    // Stored as text whatever the changed field's type; the formatted versions are separate fields
    // and are not derived from it here.
    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    // Optional in getMetaDiffsList, unlike Lock, where every JPQL query requires a project.
    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    // Because this is a Long, getMetaDiffsList parses the auditId search value with Long.parseLong
    // and binds 0L when the filter is skipped.
    public Long getAuditId() {
        return auditId;
    }

    public void setAuditId(Long auditId) {
        this.auditId = auditId;
    }

    public String getFieldcname() {
        return fieldcname;
    }

    public void setFieldcname(String fieldcname) {
        this.fieldcname = fieldcname;
    }

    public String getEntityCName() {
        return entityCName;
    }

    public void setEntityCName(String entityCName) {
        this.entityCName = entityCName;
    }

    // Table and column names are plain text columns on the row; no named query filters on them.
    public String getTableeName() {
        return tableeName;
    }

    public void setTableeName(String tableeName) {
        this.tableeName = tableeName;
    }

    public String getTablecName() {
        return tablecName;
    }

    public void setTablecName(String tablecName) {
        this.tablecName = tablecName;
    }

    public String getColcName() {
        return colcName;
    }

    public void setColcName(String colcName) {
        this.colcName = colcName;
    }

    public String getColeName() {
        return coleName;
    }

    public void setColeName(String coleName) {
        this.coleName = coleName;
    }

    public String getEntityPackageName() {
        return entityPackageName;
    }

    public void setEntityPackageName(String entityPackageName) {
        this.entityPackageName = entityPackageName;
    }

    // formatOldValue and formatNewValue are independent of oldValue and newValue in this class;
    // setting one pair leaves the other unchanged.
    public String getFormatOldValue() {
        return formatOldValue;
    }

    public void setFormatOldValue(String formatOldValue) {
        this.formatOldValue = formatOldValue;
    }

    public String getFormatNewValue() {
        return formatNewValue;
    }

    public void setFormatNewValue(String formatNewValue) {
        this.formatNewValue = formatNewValue;
    }

}
