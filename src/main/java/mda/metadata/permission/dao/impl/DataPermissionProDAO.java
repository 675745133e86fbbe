/*
 * Spring repository bean implementing IDataPermissionProDAO for DataPermissionPro with Long keys,
 * using only behavior inherited from AbstractBaseDAO.
 */
package mda.metadata.permission.dao.impl;

import framework.common.dao.impl.AbstractBaseDAO;

import mda.metadata.entites.DataPermissionPro;
import mda.metadata.permission.dao.IDataPermissionProDAO;

import org.springframework.stereotype.Repository;

@Repository
public class DataPermissionProDAO extends AbstractBaseDAO<DataPermissionPro, Long> implements IDataPermissionProDAO {

}
