package mda.handler;

import framework.common.dao.IBaseDAO;

import java.util.List;
import java.util.Map;

import mda.exception.DaoNotSupportExcetion;
import mda.exception.IllegalTransactionException;
import mda.exception.MdaRollbackException;
import mda.excute.ExcuteEngine;
import mda.metadata.EngineFactory;
import mda.metadata.MdaDaoException;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.MetadataProRelate;

/**
 * Data access driven by view and metadata names, delegating SQL to an ExcuteEngine that can be
 * swapped per data source.
 */
public interface DataHandler{
	public EngineFactory getEngineFactory();
	public void setEngineFactory(EngineFactory engineFactory);
	/**
	 * Replacing the engine changes which database every later call in this handler reaches.
	 */
	public void setExcuteEngine(ExcuteEngine excuteEngine);
	public ExcuteEngine getExcuteEngine();
	/**
	 * Selects the data source for later calls; "DEFAULT" names the default one in the engine.
	 */
	public void setDataSourceName(String dataSourceName);
	/**
	 * 根据视图和查询条件，排序条件和分页信息获得数据信息
	 * @param viewName 视图名字
	 * @param ens 查询条件
	 * @param parameters 外置查询条件(条件的值)
	 * @param pageNo 页码
	 * @param pageSize 每页条目数
	 * @param orders 排序条件
	 * @return 返回分页后的数据列表
	 */
	public List<Map<String, Object>> getMapListByDataView(String viewName ,List<ExpressionNode> ens,Map<String, Object> parameters,int pageNo,int pageSize,IBaseDAO.Order... orders);
	/**
	 * 获取CDC抓取的数据
	 * @param viewName
	 * @param cdcToken 令牌(用于全量数据获取，增补数据获取等)
	 * @return
	 * @throws DaoNotSupportExcetion 
	 */
	public List<Map<String, Object>> getCDCMapListByDataView(String viewName,String cdcToken) throws DaoNotSupportExcetion;
	/**
	 * 执行dataView的数据更新
	 * @param dataRoleVo 带有数据权限信息的更新数据
	 * @return  执行成功后的主键ID列表
	 */
	public List<Map<String, Object>> updateDataView(DataRoleVo dataRoleVo);
	/**
	 * 执行dataView的 DataExchange<Map<String, Object>> 格式的数据更新
	 * @param viewName 视图名字
	 * @param rows  有数据状态的数据列表(用于记录数据的操作权限等信息)
	 * @return  执行成功后的主键ID列表
	 */
	public List<Map<String, Object>> updateDataView(String viewName,List<Map<String, Object>> rows) throws IllegalTransactionException, MdaRollbackException;
	/**
	 * 锁定数据
	 * @param viewName
	 * @param id
	 * @param lockOwner
	 * @return
	 */
	public boolean lock(String viewName ,String  id,String lockOwner);
	
	/**
	 * 解锁指定数据
	 * @param viewName
	 * @param id
	 * @param lockOwner 需要解锁的用户名
	 * @return
	 */
	public boolean unLock(String viewName ,String id,String lockOwner);
	
	/**
	 * 查询数据是否锁定，若锁定则直接返回true,否则返回false
	 * @param viewName
	 * @param id
	 * @return
	 */
	public boolean queryLock(String viewName ,String id);
	
	/**
	 * 获取该表数据最新版
	 * @param viewName 视图名
	 * @param conditions 查询条件
	 * @return
	 */
	public List<Map<String, Object>> getDataByCondition(String viewName,Map<String, Object> conditions);
	
	/**
	 * 根据元数据名和查询条件获取表数据最新版本信息
	 * @param metadataName 元数据名字
	 * @param conditions 查询条件
	 * @return 
	 */
	public List<Map<String, Object>> getDataByConditionMetadata(String metadataName,Map<String, Object> conditions);
	
	/**
	 * 根据表名和查询条件获取表数据最新版本信息
	 * @param tableName 
	 * @param condition 查询条件，必须是字段名
	 * @return 
	 */
	public List<Map<String, Object>> seachDataByCondition(String tableName,Map<String, Object> condition);
	
	/**
	 * 数据全文检索
	 * @param tableName 表名
	 * @param expressions 查询条件
	 * @return
	 */
	public List<Map<String, Object>> seachDataByInclude(String tableName, List<ExpressionNode> expressions);
	
	/**
	 * 根据查询条件获取表数据最新版本信息
	 * @param metadataName 主题域名字
	 * @param expressions 查询条件
	 * @return 列表格式的数据
	 */
	public List<Map<String, Object>> seachDataFromMetadata(String metadataName, List<ExpressionNode> expressions);
	
	/**
	 * 根据表名获取数据的历史版本信息
	 */
	public List<Map<String, Object>> getHistVersionData(String tableName);
	
	/**
	 * 根据表名找到关联的属性和文件路径
	 * @param tableName 表名
	 * @return 属性和文件路径对应的map列表
	 */
	public List<MetadataProRelate> getMetadataProRelateByTableName(String tableName);
	
	/**
	 * 获取最新版本的业务对象
	 * @return 业务对象map集合
	 */
	public List<Map<String, Object>> getBusinessByNewVersion();
	
	/**
	 * 根据业务名获取主题域id
	 * @param businessName 业务名
	 * @return 主题域id
	 */
	public List<Map<String, Object>> getMetaSubjectByBusinessName(String businessName);
	
	/**
	 * 根据主题域id查询其对应的若干表表名
	 * @param metaSubjectId 主题域id
	 * @return 若干表表名
	 */
	public List<Map<String, Object>> getTableNameByMetaSubjectId(String metaSubjectId);
	
	/**
	 * 根据元数据id获取对应表的若干列
	 * @param metadataId 元数据id
	 * @return 对应表的若干列
	 */
	public List<Map<String, Object>> getColumnsByMetadataId(String metadataId);
	
    /**
     * 一个Bean对象删除至目标表
     * @param data 将要删除的object数据
     * @param tabName 目标Entity名称
     * @throws MdaDaoException  删除异常
     */
    public void deleteByMap(Map<String, Object> data,String tabName)throws MdaDaoException;

    /**
     * 一个Bean对象保存至目标表
     * @param data 将要更新的对象
     * @param tabName 目标Entity名称
     * @throws MdaDaoException 更新异常
     */
    public Map<String, Object> updateByMap(Map<String, Object> data,String tabName)throws MdaDaoException;
    
    /**
     * 保存数据，用于新增数据等
     * @param data 新增实体
     * @param tabName 实体名
     * @return 保存后的数据
     */
    public Map<String, Object> saveByMap(Map<String, Object> data,String tabName);
    
    /**
     * 保存或者更新Bean对象
     * @param data 将要更新的object数据
     * @param tabName 目标Entity名称
     * @throws MdaDaoException  更新异常
     */
    public Map<String, Object> saveOrUpdateByMap(Map<String, Object> data,String tabName) throws MdaDaoException;
    
    /**
	 * 获取指定数据库的查询结果
	 * @param dataSourceName 数据源名称
	 * @param sql 查询语句
	 * @param parameters sql参数
	 * @return List
	 */
	public List<Map<String, Object>> getMapListBySql(String dataSourceName,String sql,Map<String, Object> parameters);
}
