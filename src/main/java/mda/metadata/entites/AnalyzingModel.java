/*
 * JPA entity for models that carry analysis. It adds to ConsumingModel one flag, stored as char(1)
 * in F_ISPERSISTABLE and false by default, that marks the model as a main table rather than a sub
 * table.
 */
package mda.metadata.entites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 
 * <p>
 * 有分析动作的模型，包括SJK和数据流。
 * 分析模型面板只有主表和逻辑面板，当没有拆分字段时就是子表，有就是主表
 * </p>
 */
@Entity
@Table(name = "T_ANALYZING_MODEL")
public class AnalyzingModel extends ConsumingModel {

	/**
	 * 是否物理表,true代表是主表，false代表是子表
	 */
	@Column(name = "F_ISPERSISTABLE", columnDefinition = "char(1)")
	private Boolean isPersistable = false;

	public Boolean getIsPersistable() {
		return isPersistable;
	}

	public void setIsPersistable(Boolean isPersistable) {
		this.isPersistable = isPersistable;
	}

	/**
	 * Equality is by id alone; a model without an id equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// instanceof also accepts subclasses, so a subclass instance with the same id counts as
		// equal.
		if (!(obj instanceof AnalyzingModel)) {
			return false;
		}
		AnalyzingModel temp = (AnalyzingModel) obj;
		String id = this.getId();
		return id == null ? temp == this : id.equals(temp.getId());
	}
	
	
}
