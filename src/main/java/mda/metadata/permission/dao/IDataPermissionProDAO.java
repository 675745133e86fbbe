/*
 * DAO contract for DataPermissionPro entities keyed by Long; adds nothing to IBaseDAO.
 */
package mda.metadata.permission.dao;

import framework.common.dao.IBaseDAO;

import mda.metadata.entites.DataPermissionPro;

public interface IDataPermissionProDAO extends IBaseDAO<DataPermissionPro, Long> {

}
