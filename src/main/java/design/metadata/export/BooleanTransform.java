package design.metadata.export;

import framework.common.exception.FrameworkException;
import framework.common.tools.xls.Transformer;

import jxl.write.Label;

/**
 * 布尔类型
 * */
public class BooleanTransform implements Transformer{

	/**
	 * Non-Label cells pass through untouched. Any label text other than exactly "true" becomes
	 * "否", and that includes "TRUE".
	 */
	@Override
	public Object transform(Object value) throws FrameworkException {
		// Label.getString() is dereferenced directly, so a Label must carry non-null text.
		if(value instanceof Label){
			Label label = (Label) value;
			if(label.getString().equals("true")){
				label.setString("是");
			}else{
				label.setString("否");
			}
		}
		return value;
	}

}
