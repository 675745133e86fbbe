/*
 * Export cell transformer that replaces the text of a jxl Label with a Chinese display name when
 * the text equals the toString of a DataType constant. Several constants share one name: SHORT,
 * INTEGER and LONG become integer; FLOAT and DOUBLE become floating point; BLOB and CLOB become
 * large object. The cell is changed in place and the same object is returned. Non-Label values and
 * unmatched text are left unchanged.
 */
package design.metadata.export;

import framework.common.exception.FrameworkException;
import framework.common.tools.xls.Transformer;

import jxl.write.Label;

import mda.metadata.enums.DataType;

/**
 * 字段类型
 * 
 * */
public class DataTypeTransform implements Transformer {

	@Override
	public Object transform(Object value) throws FrameworkException {
		if (value instanceof Label) {
			Label label = (Label) value;
			if (label.getString().equals(DataType.STRING.toString())) {
				label.setString("字符串");
			} else if (label.getString().equals(DataType.CHAR.toString())) {
				label.setString("字符型");
			} else if (label.getString().equals(DataType.BOOLEAN.toString())) {
				label.setString("布尔型");
			} else if (label.getString().equals(DataType.DATE.toString())) {
				label.setString("日期型");
			} else if (label.getString().equals(DataType.SHORT.toString()) || label.getString().equals(DataType.INTEGER.toString())
					|| label.getString().equals(DataType.LONG.toString())) {
				label.setString("整型");
			} else if (label.getString().equals(DataType.FLOAT.toString()) || label.getString().equals(DataType.DOUBLE.toString())) {
				label.setString("浮点型");
			} else if (label.getString().equals(DataType.BYTE.toString())) {
				label.setString("字节型");
			} else if (label.getString().equals(DataType.BLOB.toString()) || label.getString().equals(DataType.CLOB.toString())) {
				label.setString("大对象");
			}
		}

		return value;
	}

}
