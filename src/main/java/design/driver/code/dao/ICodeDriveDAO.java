/*
 * Data-access contract for CodeDrive rows, adding two lookups by metadata property id to the
 * generic base DAO.
 */
package design.driver.code.dao;

import design.driver.code.domain.CodeDrive;

import framework.common.dao.IBaseDAO;

import java.util.List;

public interface ICodeDriveDAO extends IBaseDAO<CodeDrive, String>{
	List<CodeDrive> getListByMetadataProId(String metadataPropertyId);
	List<CodeDrive> getRegularListByMetadataProIds(List<String> metadataPropertyIds);
}
