/*
 * JPA entity for exchanging models. It adds a char(1) flag, false by default, that marks the main
 * table as against the sub table, and a text rule holding the analysis settings.
 */
package mda.metadata.entites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 
 * <p>
 * 外交换模型
 * </p>
 */
@Entity
@Table(name = "T_EXCHANGING_MODEL")
public class ExchangingModel extends ConsumingModel {

	/**
	 * 是否是外交换的主表结构,否即为外交换的从表结构
	 */
	@Column(name = "F_ISFORSTORING", columnDefinition = "char(1)")
	private Boolean isForStoring = false;

	/**
	 * 分析规则配置
	 */
	@Column(name = "F_RULE")
	private String rule;

	public Boolean getIsForStoring() {
		return isForStoring;
	}

	public void setIsForStoring(Boolean isForStoring) {
		this.isForStoring = isForStoring;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ExchangingModel)) {
			return false;
		}
		ExchangingModel temp = (ExchangingModel) obj;
		String id = this.getId();
		// Equal by id alone; with a null id only the same instance matches, and instanceof lets
		// subclasses with the same id match too.
		return id == null ? temp == this : id.equals(temp.getId());
	}
	
}
