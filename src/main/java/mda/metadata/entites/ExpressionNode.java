/*
 * JPA entity for one node of a filter expression, stored in dm_expression_node and kept in
 * Hibernate's read-write second-level cache. A node holds a property, operator and value, with the
 * value's data type and format, plus relation and source. owner ties it to the model that owns it
 * and orderNo sets its place. The named queries fetch nodes by owner, version and project, fetch
 * them by owner alone, or delete them by a list of ids. children, parent, vdmId and createTime are
 * transient, so any tree of nodes is built in memory by callers and never saved as such.
 */
package mda.metadata.entites;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import mda.metadata.enums.DataType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@SequenceGenerator(name = "SEQ_IDSE_NODE", sequenceName = "SEQ_IDSE_AUDIT", allocationSize = 1)
@Table(name="dm_expression_node")
@NamedQueries({
		// Sorted by owner and then orderNo; orderNo is text, so '10' sorts before '2'.
		@NamedQuery(name = "expressionNodeDAO.getExpressionNodeList",query = "  from ExpressionNode t  where t.owner = :owner AND t.version = :version AND t.projectId = :projectId order by t.owner,t.orderNo"),
		@NamedQuery(name = "expressionNodeDAO.getExpressionNodeListByVdm",query = "  from ExpressionNode t  where t.owner = :vdmId order by t.orderNo"),
		@NamedQuery(name = "expressionNodeDAO.deleteExpressionNodeByIds",query = "delete from ExpressionNode t where t.id in (:ids)"),
	})
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class ExpressionNode extends BaseMetadata {

	private static final long serialVersionUID = 1L;

	@Column(name = "AUDIT_ID")
	private String auditId;//用来标识该查询结果是哪个规则查询出来的，表级规则和属性级规则
	
	// Stored by enum constant name, so renaming a DataType constant breaks reading existing rows.
	@Column(name = "VALUE_DATA_TYPE")
    @Enumerated(EnumType.STRING)
    private DataType valueDataType;
	
	@Column(name = "VALUE_DATA_FORMAT")
	private String valueDataFormat;
	
	@Column(name = "IS_ASSOCIATE")
	private Boolean isAssociate;
	
	/**
	 * 用来关联该字段属于哪张表的
	 * @deprecated
	 */
	@Deprecated
	@Transient
	private String vdmId;
	
	// Text, so ordering by it is by characters rather than by number.
	@Column(name = "orderNo")
	private String orderNo;

	@Column(name = "owner")
	private String owner;
	
	@Column(name = "OPERATOR")
	private String operator;
	
	@Column(name = "VALUE")
	private String value;
	
	// Lacks @Column but is not transient, so JPA persists it under its field name.
	private String valueOwner;
	
	@Column(name = "PROPERTY")
	private String property;
	
	@Column(name = "RELATION")
	private String relation;
	
	@Column(name = "SOURCE")
	private String source;
	
	/**
	 * 节点属于哪个节点（sql:where属性）
	 * @deprecated
	 */
	@Deprecated
	@Transient
	private String parent;
	
	@Transient
	private Date createTime;
	
	// Not loaded by JPA; callers must fill it to form a tree.
	@Transient
	private List<ExpressionNode> children;
	
	public ExpressionNode(){
	}
	
	// Sets the inherited name plus value and operator; every other field stays null.
	public ExpressionNode(String name,String value,String operator){
		this.setName(name);
		this.setValue(value);
		this.setOperator(operator);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuditId() {
		return auditId;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}

	public String getValueOwner() {
		return valueOwner;
	}

	public void setValueOwner(String valueOwner) {
		this.valueOwner = valueOwner;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getVdmId() {
		return vdmId;
	}

	public void setVdmId(String vdmId) {
		this.vdmId = vdmId;
	}

	public List<ExpressionNode> getChildren() {
		return children;
	}

	public void setChildren(List<ExpressionNode> children) {
		this.children = children;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public DataType getValueDataType() {
		return valueDataType;
	}

	public void setValueDataType(DataType valueDataType) {
		this.valueDataType = valueDataType;
	}

	public String getValueDataFormat() {
		return valueDataFormat;
	}

	public void setValueDataFormat(String valueDataFormat) {
		this.valueDataFormat = valueDataFormat;
	}

	public Boolean getIsAssociate() {
		return isAssociate;
	}

	public void setIsAssociate(Boolean isAssociate) {
		this.isAssociate = isAssociate;
	}
	
}
