package mda.service;

import java.util.List;

import mda.metadata.entites.MetadataPropertyCodeRef;

/**
 * 代码关联属性Service接口类
 */
public interface IMetadataPropertyCodeRefService {

	/**
	 * 取得代码关联属性
	 * @param id
	 * @return
	 * @throws Exception
	 */
	MetadataPropertyCodeRef getMetadataPropertyCodeRef(String id) throws Exception;

	/**
	 * 保存代码关联属性
	 * 
	 * @param metadataPropertyCodeRef
	 * @return
	 * @throws Exception
	 */
	MetadataPropertyCodeRef save(MetadataPropertyCodeRef metadataPropertyCodeRef)
			throws Exception;

    /**
     * 修改代码关联属性
     * 
     * @param metadataPropertyCodeRef
     * @return
     * @throws Exception
     */
    MetadataPropertyCodeRef update(
            MetadataPropertyCodeRef metadataPropertyCodeRef) throws Exception;
	

	/**
	 * Takes any number of ids and returns the removed entities.
	 */
	List<MetadataPropertyCodeRef> delete(String ... ids)throws Exception;
}
