/*
 * Export transformer that changes a Label cell whose text matches an EncodingType constant (NONE,
 * CATEGORY, RULE) to Chinese text in place. Other text and non-Label values are returned
 * unchanged.
 */
package design.metadata.export;

import framework.common.exception.FrameworkException;
import framework.common.tools.xls.Transformer;

import jxl.write.Label;

import mda.metadata.enums.EncodingType;

/**
 * 
 * 编码类型
 * 
 * */
public class EncodingTypeTransform implements Transformer{

	@Override
	public Object transform(Object value) throws FrameworkException {
		if(value instanceof Label){
			Label label = (Label) value;
			if(label.getString().equals(EncodingType.NONE.toString())){
				label.setString("不需编码");
			}else if(label.getString().equals(EncodingType.CATEGORY.toString())){
				label.setString("引用编码分类");
			}else if(label.getString().equals(EncodingType.RULE.toString())){
				label.setString("引用编码规则");
			}
		}
		return value;
	}

}
