package mda.metadata.entites;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 
 * <p>
 * 所有有输入输出动作的模型对象，包括分析模型，外交换模型，外接收模型，外发布模型
 * </p>
 */
@Entity
@Table(name = "T_CONSUMING_MODEL")
public class ConsumingModel extends Ldm {

	/**
	 * 数据过滤信息
	 */
	@Transient
	private List<ExpressionNode> filter;

	/**
	 * Equality is by id alone; a model without an id equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ConsumingModel)) {
			return false;
		}
		ConsumingModel temp = (ConsumingModel) obj;
		String id = this.getId();
		return id == null ? temp == this : id.equals(temp.getId());
	}

	public List<ExpressionNode> getFilter() {
		return filter;
	}

	public void setFilter(List<ExpressionNode> filter) {
		this.filter = filter;
	}
	
}
