/*
 * Spring repository bean implementing IDataPermissionDAO for DataPermission with Long keys, using
 * only behavior inherited from AbstractBaseDAO.
 */
package mda.metadata.permission.dao.impl;

import framework.common.dao.impl.AbstractBaseDAO;

import mda.metadata.entites.DataPermission;
import mda.metadata.permission.dao.IDataPermissionDAO;

import org.springframework.stereotype.Repository;

@Repository
public class DataPermissionDAO extends AbstractBaseDAO<DataPermission, Long> implements IDataPermissionDAO {
	
}
