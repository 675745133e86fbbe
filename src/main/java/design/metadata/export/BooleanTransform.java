package design.metadata.export;

import framework.common.exception.FrameworkException;
import framework.common.tools.xls.Transformer;

import jxl.write.Label;

/**
 * 布尔类型
 * */
public class BooleanTransform implements Transformer{

	/**
	 * Non-Label cells pass through untouched. Label text "true", or "1" as stored flags read back,
	 * becomes "是"; any other text becomes "否", and that includes "TRUE".
	 */
	@Override
	public Object transform(Object value) throws FrameworkException {
		// Label.getString() is dereferenced directly, so a Label must carry non-null text.
		if(value instanceof Label){
			Label label = (Label) value;
			if(label.getString().equals("true") || label.getString().equals("1")){
				label.setString("是");
			}else{
				label.setString("否");
			}
		}
		return value;
	}

}
