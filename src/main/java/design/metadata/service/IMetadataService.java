/*
 * Contract for the metadata service. It extends ISubject over MetadataSubjectData, so the service
 * is also an observable subject. It covers xls, XML and external-format export and import; lookups
 * by id, by package and by package pattern; reflecting tables from a DataSourceSet into metadata;
 * and a versioning flow keyed by Audit: submitAll, publishNewVersion, auditNotPass, copyVersion,
 * createMetadataDiff and deleteByAudits. IPdmService has the same flow. Most reads and writes take
 * an Audit to select the version they work on.
 */
package design.metadata.service;

import design.audit.domain.Audit;
import design.metadata.domain.DataSourceSet;

import framework.common.exception.FrameworkException;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import mda.metadata.entites.Metadata;
import mda.observer.data.MetadataSubjectData;
import mda.observer.interfaces.ISubject;

public interface IMetadataService extends ISubject<MetadataSubjectData> {

    void saveEntityResourceByMetadata();
    
    String exportMetadatasXls(List<Metadata> metadataList)
            throws FrameworkException, FileNotFoundException;
    String exportMetadatasNewXls(List<Metadata> metadataList)
    		throws FrameworkException, FileNotFoundException;
    
    Metadata getMetadataById(String id, Audit audit);

    List<Metadata> getMetadataByIds(Audit audit, String... ids);

    List<Metadata> getMetadataAllList(Audit audit);

    Metadata saveOrUpdate(Metadata metadata, Audit audit) throws FrameworkException;

    void deleteByPackage(String id, Audit audit) throws FrameworkException;

    Boolean deleteBatch(List<Metadata> metadatas, Audit audit) throws FrameworkException;

    /**
     * The trailing varargs filter by type; the argument may be left out.
     */
    List<Metadata> getMetadataListByPackageId(String packageId, String... type);

    List<Metadata> getMetadataListByPackage(String packageName, String type);

    List<Metadata> getMetadataListByPackages(String type, String... packageNames);

    List<Metadata> getNeedEncodingMetadataListByPackage(String packageName, String encodingType);

    List<Metadata> getMetadataListByLikePackage(String packageName, String type);

    List<Metadata> getMetadataListByPackageSearch(String packageWhere, Audit audit);

    /**
     * Returns a result map, while reflectMetadataAndSave with the same inputs returns nothing and
     * can throw FrameworkException.
     */
    Map<String,Object> reflectMetadata(DataSourceSet dataSourceSet,
            List<String> tableList,
            String tableType, String description, String version);
    void reflectMetadataAndSave(DataSourceSet dataSourceSet,
            List<String> tableList,String type,
            String description,String version) throws FrameworkException;

    String submitAll(Audit audit) throws FrameworkException;

    void publishNewVersion(Audit audit, String targetId) throws FrameworkException;

    void auditNotPass(Audit audit) throws FrameworkException;
    void copyVersion(Audit editAudit, Audit currentAudit);
    
    void createMetadataDiff(String targetId, String sourceId, String remark);

    String deleteByAudits(List<Audit> auditList) throws FrameworkException;

    String exportMetadatas(List<Metadata> metadatas) throws FrameworkException;

    String exportMetadatasToInfomatica(List<Metadata> metadatas)
            throws MalformedURLException, Exception;

    /**
     * Same arguments as importMetadatas but returns a boolean.
     */
    boolean importMetadatasExist(byte[] fileBytes, Audit audit, String importMetadatasType)
            throws Exception;

    void importMetadatas(byte[] fileBytes, Audit audit, String importMetadatasType)
            throws Exception;

    /**
     * typeMark is a flag that callers pass through; this contract gives it no meaning.
     */
    List<Metadata> copyMetadatas(List<Metadata> metadatas, Audit audit, boolean typeMark)
            throws FrameworkException;

    String saveEntityResourceFromMetadata(String tableIds);

    void createDatabaseByPdm(String dataSourceSetId,String type)
            throws FrameworkException;

    void createPdmAndVdm(String owner) throws FrameworkException;

    String createBloodAnalyze(String metadataId);

    String createImpactAnalyze(String metadataId);

}
