package design.audit.service;

import design.audit.dao.IMetaDiffDAO;
import design.audit.domain.Audit;
import design.audit.domain.MetaDiff;

import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

/**
 * Version-difference records, produced by database procedures per user and then queried.
 */
public interface IMetaDiffService {
	
	/**
	 * Exposes the DAO so native procedure calls can use its entity manager.
	 */
	public IMetaDiffDAO getMetaDiffDAO();
	/**
	 * Runs the database comparison between two versions for the current user; both versions are
	 * formatted first.
	 */
	public void createMetaDiff(String entitySName, String condition, String newVersion, String oldVersion,boolean isFullCreate);
	/**
	 * id 获取 版本差异
	 * @param id
	 * @return
	 */
	public MetaDiff getMetaDiffById(String id) throws FrameworkException;
	/**
	 * 查询版本差异列表 
	 * @param searchObj 查询条件
	 * @return
	 */
	public List<MetaDiff> getMetaDiffsList(Map<String, Object> searchObj); 
	/**
	 * 保存单个 版本差异
	 * @param metaDiff
	 * @return
	 */
	public MetaDiff saveMetaDiff(MetaDiff metaDiff);
	
	/**
	 * Saves a batch of difference records in one call.
	 */
	public List<MetaDiff> saveMetaDiffs(List<MetaDiff> metaDiff);
	/**
	 * 更新单个版本差异
	 * @param metaDiff
	 * @return
	 */
	public MetaDiff updateMetaDiff(MetaDiff metaDiff);
	/**
	 * 删除多个版本差异
	 * @param ids
	 * @return
	 */
	public String deleteMetaDiffByIds(String[] ids);
	/**
	 * 操作数据至 差异表中
	 * 数据库根据 出当前 用户及报表操作类型 运算出对象差异并返回
	 * @param searchObj
	 * @return
	 */
	public List<MetaDiff> getMetaDiffsListByUserAandOperation(Map<String, Object> searchObj);
	/**
	 * Returns null unless the audit is of type "3"; otherwise a map with "hasLdms" and, when true,
	 * "list".
	 */
	Map<String, Object> getMetadataAffectAnalyseList(Audit audit);


}
