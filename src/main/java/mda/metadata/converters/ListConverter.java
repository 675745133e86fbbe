package mda.metadata.converters;

import mda.metadata.entites.BaseMetadata;

/**
 * 
 *         <p>
 *         List字段在获取对象时不处理。
 *         </p>
 */
public interface ListConverter<T extends BaseMetadata> {

	/**
	 * 将对象的字段List，直接修改为new ArrayList
	 */
	public void convert(T t);
}
