/*
 * Export transformer that changes a Label cell whose text matches an EncryptionLevel constant to
 * its Chinese classification name, in place, and returns the same object.
 */
package design.metadata.export;

import framework.common.exception.FrameworkException;
import framework.common.tools.xls.Transformer;

import jxl.write.Label;

import mda.metadata.enums.EncryptionLevel;

public class EncryptionLevelTransform implements Transformer{

	@Override
	public Object transform(Object value) throws FrameworkException {
		if(value instanceof Label ){
			Label label = (Label) value;
			// The six levels are checked in order from PUBLIC to TOP_SECRET. Text that matches
			// none of them keeps its original value.
			if(label.getString().equals(EncryptionLevel.PUBLIC.toString())){
				label.setString("公开");
			}else if(label.getString().equals(EncryptionLevel.SEMI_PUBLIC.toString())){
				label.setString("半公开");
			}else if(label.getString().equals(EncryptionLevel.INTERNAL.toString())){
				label.setString("内部");
			}else if(label.getString().equals(EncryptionLevel.SECRET.toString())){
				label.setString("秘密");
			}else if(label.getString().equals(EncryptionLevel.VERY_SECRET.toString())){
				label.setString("机密");
			}else if(label.getString().equals(EncryptionLevel.TOP_SECRET.toString())){
				label.setString("绝密");
			}
		}
		return value;
	}

}
