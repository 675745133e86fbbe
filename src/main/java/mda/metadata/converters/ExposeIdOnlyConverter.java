/*
 * XStream converter that writes one BaseMetadata subclass as a single id child element and reads
 * it back as a new instance holding only that id. canConvert compares classes by identity, so
 * subclasses of the given class are not matched. Reading needs a usable no-argument constructor,
 * and any failure is rethrown as a RuntimeException naming the class.
 */
package mda.metadata.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import mda.metadata.entites.BaseMetadata;

/**
 * 
 *         <p>
 *         处理实体类，只暴露id字段
 *         </p>
 */
public class ExposeIdOnlyConverter implements Converter {

	private Class<? extends BaseMetadata> clazz = null;

	public ExposeIdOnlyConverter(Class<? extends BaseMetadata> clazz) {
		this.clazz = clazz;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		if (clazz == type) {
			return true;
		}
		return false;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		// 只写出BaseMetadata对象的id
		BaseMetadata obj = (BaseMetadata) source;
		writer.startNode("id");
		// Only the id is written; all other fields of the object are dropped.
		writer.setValue(obj.getId());
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		try {
			BaseMetadata bm = clazz.newInstance();
			// Reads the first child element, whatever its name, as the id.
			reader.moveDown();
			bm.setId(reader.getValue());
			// 向上移动.
			reader.moveUp();
			return bm;
		} catch (Exception e) {
			throw new RuntimeException("no default constructor of class:"
					+ clazz.getName(), e);
		}
	}
}
