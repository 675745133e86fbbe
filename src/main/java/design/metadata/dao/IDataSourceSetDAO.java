package design.metadata.dao;

import design.metadata.domain.DataSourceSet;

import framework.common.dao.IBaseDAO;
import framework.common.exception.FrameworkException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * DAO for data source definitions, keyed by String id.
 */
public  interface IDataSourceSetDAO  extends  IBaseDAO<DataSourceSet, String>{
	/**
	 * 按名称获取数据源
	 * @param dataSourceName
	 * @return
	 * @throws SQLException
	 */
	List<DataSourceSet> getDataSourceByName(String dataSourceName) throws SQLException;
	/**
	 * 获取数据源
	 * @param moduleId
	 * @param params
	 * @return
	 * @throws SQLException
	 */
	public List<DataSourceSet> getDataSourceByModuleId(String moduleId, Map<String, Object> params) throws SQLException;
	/**
	 * 按名称、Owner获取数据源
	 * @param dataName
	 * @param owner
	 * @return
	 */
	List<DataSourceSet> getDataSourceByNameOwner(String dataName,
			String owner);
	/**
	 * 数据源
	 * @param saveds
	 * @return
	 * @throws FrameworkException
	 */
	String saveDataSourceSet(DataSourceSet saveds) throws FrameworkException;
	/**
	 * @param updateds
	 * @throws FrameworkException
	 */
	void updateDataSourceSet(DataSourceSet updateds) throws FrameworkException;
	/**
	 * @param dbds
	 * @throws FrameworkException
	 */
	public void createDbLink(DataSourceSet dbds) throws FrameworkException;
	/**
	 * @param deleteds
	 * @throws FrameworkException
	 */
	public void deleteDataSource(DataSourceSet deleteds) throws FrameworkException;
	
	/**
	 * Looks up data sources of one type.
	 */
	List<DataSourceSet> findAllByType(String type);
}
