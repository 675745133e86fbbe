package mda.dao;

import framework.common.dao.IBaseDAO;

import mda.metadata.entites.MetadataPropertyCodeRef;

/**
 * 属性关联码表操作接口
 *
 */
public interface IMetadataPropertyCodeRefDAO extends IBaseDAO<MetadataPropertyCodeRef, String>{

}
