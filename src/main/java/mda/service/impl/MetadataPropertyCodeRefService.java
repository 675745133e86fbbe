/*
 * Thin service for links between data-dictionary entries and metadata properties. Each method
 * passes its arguments straight to the injected DAO and returns the DAO's result, adding no checks
 * or transaction settings, so DAO exceptions reach the caller.
 */
package mda.service.impl;

import java.util.List;

import javax.annotation.Resource;

import mda.dao.IMetadataPropertyCodeRefDAO;
import mda.metadata.entites.MetadataPropertyCodeRef;
import mda.service.IMetadataPropertyCodeRefService;

import org.springframework.stereotype.Service;

/**
 * 数据字典与元数据属性关联表
 */
@Service
public class MetadataPropertyCodeRefService implements IMetadataPropertyCodeRefService {

	@Resource
	private IMetadataPropertyCodeRefDAO metadataPropertyCodeRefDAO;

	@Override
	public MetadataPropertyCodeRef getMetadataPropertyCodeRef(String id)
			throws Exception {
		return metadataPropertyCodeRefDAO.get(id);
	}

	@Override
	public MetadataPropertyCodeRef save(MetadataPropertyCodeRef entity)
			throws Exception {
		return metadataPropertyCodeRefDAO.save(entity);
	}

	@Override
	public MetadataPropertyCodeRef update(MetadataPropertyCodeRef entity)
			throws Exception {
		return metadataPropertyCodeRefDAO.update(entity);
	}

	@Override
	public List<MetadataPropertyCodeRef> delete(String ... ids) throws Exception {
		// The varargs ids go to removeById as a single array.
		return metadataPropertyCodeRefDAO.removeById(ids);
	}

}
