package mda.metadata.helpers;

import mda.metadata.entites.BaseMetadata;

/**
 * @Description: process回调函数
 */
public interface Handler<T extends BaseMetadata, E extends BaseMetadata> {

	/**
	 * 处理器
	 * 
	 * @param parent
	 *            the parent
	 * @param properties
	 *            the properties
	 */
	void process(T parent, E properties);
}
