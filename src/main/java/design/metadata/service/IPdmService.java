/*
 * Contract for physical data models (PDM). It covers the versioning flow keyed by Audit; lookups
 * by package, data source, name and id; creating PDMs from metadata, storing models or a
 * PdmConfiguration; links between logical and physical models; DDL generation (general, Impala,
 * and per DataSourceSet) and running SQL; import and export; and, overlapping with
 * IDataSourceSettingService, saving, testing, listing and deleting DataSourceSet records.
 */
package design.metadata.service;

import design.audit.domain.Audit;
import design.metadata.domain.DataSourceSet;

import framework.common.exception.FrameworkException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import mda.metadata.MdaException;
import mda.metadata.configuration.PdmConfiguration;
import mda.metadata.entites.LdmPdmAssociation;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.StoringModel;
import mda.metadata.managers.LdmPdmAssociationManager;

/**
 * 
 * PDM管理
 * 
 * */
public interface IPdmService {
	String submitAll(Audit audit) throws FrameworkException;

	/**
	 * removeSuperfluousData is a boxed Boolean, so callers can pass null.
	 */
	void publishNewVersion(Audit audit, String targetId, Boolean removeSuperfluousData)
			throws FrameworkException;

	void auditNotPass(Audit audit) throws FrameworkException;

    /**
     * nameMap is a string-to-string map supplied by the caller. This is the only method here that
     * declares IOException and MdaException.
     */
    void copyVersion(Audit editAudit, Audit currentAudit, Map<String, String> nameMap)
            throws FrameworkException, IOException, MdaException;

	String deleteByAudits(List<Audit> auditList) throws FrameworkException;

	Map<String,List<Pdm>> getPdmByPackageIds(List<String> packageIds, Audit audit);

	List<Pdm> getPdmByDatasourceSetId(String dataSourceSetId);

	List<Pdm> getAllPdms(Audit audit);
	
	List<Pdm> getLatestPdmListByPackageNames(List<String> packageNames);

	List<Pdm> savePdm(List<Pdm> pdms, Audit audit) throws FrameworkException;

	List<Pdm> createPdmByMetadata(List<Metadata> metadataList, String type)
            throws FrameworkException;

	DataSourceSet getDataSourceSetById(String dataSourceSetId);

	Object saveSetDataSource(DataSourceSet dataSourceSet) throws FrameworkException;

	boolean testSetDataSource(DataSourceSet dataSourceSet) throws FrameworkException;

	List<DataSourceSet> listSetDataSource(Map params) throws FrameworkException;

	List<DataSourceSet> getListDataSource(Map params) throws FrameworkException;

	void deleteDataSource(List<DataSourceSet> dataSourceSets) throws FrameworkException;

	List<Map<String, Object>> getTables(DataSourceSet dataSourceSet, String dataName,
			String ownerName);

	List<DataSourceSet> findAllByType(String type);

	Pdm getPdmByMetadata(Metadata metadata, Audit audit);
    
    /**
     * 根据pdm表字段id获取PdmProperty
     * 
     * @param pdmColumnId pdm表字段id
     * @param ldmPdmAssociationManager ldmPdmAssociationManager
     * @return PdmProperty
     */
	PdmProperty getPdmPropertyByMetadataPropertyId(String pdmColumnId,
			LdmPdmAssociationManager ldmPdmAssociationManager);
	
    
    Pdm getPdmById(String id, Audit audit);
   
	List<Pdm> getPdmByIds(String[] id, Audit audit);

	/**
	 * The three list and map arguments are inputs; the result comes back as a loosely typed map.
	 */
	Map<String,Object> autoCreatePdmsByStoringModel(
			List<StoringModel> storingModelsTemp, Map<String, String> typeMapTemp,
			Map<String, String> splitMapTemp, String owner);

	/**
	 * 保存物理模型与逻辑模型的关联关系，关联指向同一版本中已保存的物理模型及其特征
	 */
	void saveLdmPdmAssociations(List<LdmPdmAssociation> associations, Audit audit);

	void createMetadataDiff(String targetId, String sourceId, String remark);

	String getDdlByPdm(List<Pdm> pdmList);
	/**
	 * Same input as getDdlByPdm, but the DDL is produced for Impala.
	 */
	String getDdlByPdmWithImpala(List<Pdm> pdmList);

	String exportPdms(List<Pdm> pdms, String type) throws FrameworkException;

	String importPdmes(byte[] fileBytes, byte[] configBytes, Audit audit, String importPdmesType)
			throws Exception;

	void createTablesByPdmInDefaultDs(List<Pdm> pdmList);

	// 根据配置生成PDM
	List<Pdm> createPdmByConfiguration(PdmConfiguration pdmConfiguration, Audit audit) throws FrameworkException;

	void deleteByIds(String[] pdmIdList, Audit audit) throws FrameworkException;

	/**
	 * Unlike getDdlByPdm, this takes the target DataSourceSet as well as the models.
	 */
	String generalDdlByPdmAndDataSource(List<Pdm> pdmList, DataSourceSet dataSourceSet);

	/**
	 * Takes the SQL text as one string together with the data source to run it on.
	 */
	String createDbBySqls(String sqls, DataSourceSet defaultDataSourceSet);

    void createKettleFile(List<Pdm> pdmList);

}
