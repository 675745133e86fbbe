/*
 * DAO contract for DataPermission entities keyed by Long; adds nothing to IBaseDAO.
 */
package mda.metadata.permission.dao;

import framework.common.dao.IBaseDAO;

import mda.metadata.entites.DataPermission;

public interface IDataPermissionDAO extends IBaseDAO<DataPermission, Long> {

}
