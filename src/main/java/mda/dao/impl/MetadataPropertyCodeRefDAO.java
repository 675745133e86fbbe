package mda.dao.impl;

import framework.common.dao.impl.AbstractBaseDAO;

import mda.dao.IMetadataPropertyCodeRefDAO;
import mda.metadata.entites.MetadataPropertyCodeRef;

import org.springframework.stereotype.Repository;

/**
 * 属性关联码表操作实现类
 *
 */
@Repository
public class MetadataPropertyCodeRefDAO extends AbstractBaseDAO<MetadataPropertyCodeRef, String> implements
		IMetadataPropertyCodeRefDAO {

}
