/*
 * Contract for data source work: MongoDB connections and collection listing; syncing a database or
 * PowerDesigner file either as new metadata under a business domain, package and version, or into
 * a Subject; DDL generation and comparing PDMs with a live database; creating, updating and
 * deleting DataSourceSet records; and browsing their tables, columns and files.
 */
package design.metadata.service;

import com.mongodb.Mongo;

import design.audit.domain.Audit;
import design.category.domain.BusinessDomain;
import design.category.domain.Subject;
import design.metadata.domain.DataSourceSet;
import design.metadata.vo.DataSourceSetCollectionVO;
import design.metadata.vo.DataSourceSetColumnVO;
import design.metadata.vo.DataSourceSetFileVO;
import design.metadata.vo.DataSourceSetTableVO;
import design.metadata.vo.TableAndColumnVO;

import framework.common.exception.FrameworkException;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import mda.metadata.entites.Pdm;

/**
 * 数据源设置
 * 
 * */
public interface IDataSourceSettingService {

	// mongodb数据库
	Mongo getMongo(String ipAddress, int port, String userName, String password, String dbName)
			throws Exception;

	/**
	 * Takes the same connection arguments as getMongo but returns the collections as value
	 * objects.
	 */
	List<DataSourceSetCollectionVO> getMongodbCollections(String ipAddress, int port,
			String userName, String password, String dbName) throws Exception;

	// 数据源同步
	boolean reflectDatabaseNew(DataSourceSet dataSourceSet, List<String> tableList, boolean isCreate,
			Audit audit, BusinessDomain domain, String packageName, String version, String authority)
			throws Exception;

	/**
	 * Like reflectDatabaseNew but takes a Subject as the target in place of domain, package and
	 * version, and has no isCreate flag.
	 */
	boolean reflectDatabaseSelect(DataSourceSet dataSourceSet, List<String> tableList, Audit audit,
			Subject subject, String authority) throws Exception;

	String generalDropDdl(List<Pdm> pdmList);

	String comparePdmAndDb(DataSourceSet dataSourceSet, List<Pdm> pdmList);

	/**
	 * Overload of comparePdmAndDb that adds the boolean gdyjyg.
	 */
	String comparePdmAndDb(DataSourceSet dataSourceSet, List<Pdm> pdmList,boolean gdyjyg);

	// powerDesigner同步
	boolean reflectPowerDesignerNew(byte[] fileBytes, boolean isCreate, Audit audit,
			BusinessDomain domain, String packageName, String version, String authority)
					throws Exception;

	/**
	 * PowerDesigner counterpart of reflectDatabaseSelect; the model comes in as raw file bytes.
	 */
	boolean reflectPowerDesignerSelect(byte[] fileBytes, Audit audit, Subject subject, String authority)
			throws Exception;

	// list
	List<DataSourceSet> listSetDataSource(String id, Map params)
			throws FrameworkException;

	List<DataSourceSetTableVO> getTables(DataSourceSet dataSourceSet, String type, String fileType,
			String dataName);
	
	List<DataSourceSetColumnVO> getColumns(DataSourceSet dataSourceSet, String coType);
	
	DataSourceSet getDataSourceSetById(String id);

	DataSourceSet saveDataSourceSet(DataSourceSet dataSourceSet);

	DataSourceSet updateDataSourceSet(DataSourceSet dataSourceSet);
	
	void deleteDataSourceSetByIds(DataSourceSet dataSourceSet) throws FrameworkException;
	
	boolean testDataSourceSet(DataSourceSet dataSourceSet);
	
	List<DataSourceSetFileVO> getFiles(DataSourceSet dataSourceSet);
	/**
	 * Declares the checked reflection exceptions, so callers must catch or rethrow them.
	 */
	List<TableAndColumnVO> getTableAndColumns(DataSourceSet dataSourceSet) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException;
}
