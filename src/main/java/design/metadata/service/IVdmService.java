/*
 * Declares the service contract for data views (Vdm): saving and updating them, copying, renaming
 * and deleting them, and building them from consuming, exchanging or analyzing models or from
 * metadata. It also covers running a view's SQL against a data source and moving work through a
 * submit, publish and audit cycle. Many operations take an Audit alongside their data. copyVersion
 * takes a source and a target Audit, and createMetadataDiff takes an old and a new version string.
 * Several methods carry changes in physical models (Pdm and PdmProperty) over into views.
 */
package design.metadata.service;

import design.audit.domain.Audit;
import design.metadata.domain.DataSourceSet;

import framework.common.exception.FrameworkException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mda.metadata.MdaException;
import mda.metadata.entites.AnalyzingModel;
import mda.metadata.entites.ConsumingModel;
import mda.metadata.entites.ExchangingModel;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;

public interface IVdmService {

    public Vdm saveDataView(Vdm vdm, Audit audit) throws FrameworkException;

    public Vdm saveDataView(Vdm vdm, List<ExpressionNode> expressionNodes, Audit audit) throws FrameworkException;

    public Vdm updateVdm(Vdm vdm, Audit audit) throws FrameworkException;

    /**
     * The needRename flag is passed by the caller. The result is a List, so the copies come back
     * as a collection rather than a single view.
     */
    public List<Vdm> copyVdms(List<Vdm> vdms, Audit audit, boolean needRename) throws FrameworkException;

    public List<Map<String, Object>> getTmpVdmsListByPackageNameAndTypes(String packageName, Audit audit, List<String> types);

    public Vdm getVdmAndDiagramById(String vdmId, Audit audit);

    public void recreateMaintainFile(String packageName, List<Vdm> vdms);

    public void recreateSelectJsonFile(List<Map<String, String>> pdms, String vdmId);

    public void generalFiles();

    public List<Vdm> modifyVdmName(Pdm pdm, Map<String, Map<String, String>> newNameMap, Audit audit) throws FrameworkException;

    public List<Vdm> getVdmByPackageNames(List<String> ldmIds, Audit audit);

    /**
     * The views to delete are passed as varargs strings, so a call may pass none, one or many.
     */
    public void deleteDataViews(Audit audit, String... strings) throws FrameworkException;

    public Vdm createVdmByConsumingModel(ConsumingModel consumingModel, Long categoryId, Audit audit, Map<String, String> params);

    public Vdm createVdmByExchangingModel(ExchangingModel exchangingModel, Long categoryId, Audit audit, Map<String, String> params);

    public Vdm createVdmByAnalyzingModel(AnalyzingModel analyzingModel, Long categoryId, Audit audit, Map<String, String> params);

    public void mappingToDataView(Audit audit, Map<String, String> params);

    public List<PdmProperty> validateId(String pdmRef, List<String> propertyVdmRefs, Audit audit);

    public List<String> validateNotNullRestriction(List<Map<String, Object>> vdmWithPropertyList, Audit audit);

    public String createAndDownloadEntity(List<String> packageNames);

    public String dowmloadMetaData(Long packageId);

    /**
     * Unlike most lookups in this interface, it takes no Audit.
     */
    public Vdm getVdmByvdmId(String id);

    /**
     * 根据数据表的SQL获取查询结果。
     * @param vdm 数据视图SQL
     * @param limit 需要显示的结果集中的选择条数
     * @param dataSourceSet 数据源
     * @return 查询结果集
     */
    List<Map<String, Object>> getSqlResult(Vdm vdm, Long limit, DataSourceSet dataSourceSet);

    public String deployNewVersion();

    public String submitAll(Audit audit) throws FrameworkException;

    public void publishNewVersion(Audit audit, String type) throws FrameworkException;

    public void auditNotPass(Audit audit) throws FrameworkException;

    /**
     * Besides FrameworkException, it declares the checked IOException and MdaException, so every
     * caller must handle or rethrow those as well.
     */
    public void copyVersion(Audit source, Audit target, Map<String, String> params) throws FrameworkException, IOException, MdaException;

    /**
     * The package names arrive as one String, unlike getVdmByPackageNames, which takes a list.
     */
    public void modifyVdmCascadeByMetaDiff(String packageNames, Audit auditPrevious, Audit auditPrevious1, Audit auditOld, Map<String, String> params) throws FrameworkException;

    public void deleteByPdmCascade(Pdm pdm, Audit audit) throws FrameworkException;

    /**
     * Takes several Pdm objects and a Set of properties, while addVdmProperties takes a single Pdm
     * and a List. Both return a List of Vdm.
     */
    public List<Vdm> deleteVdmProperties(List<Pdm> pdms, Set<PdmProperty> pdmProperties, Map<String, List<String>> mapping, Audit audit) throws FrameworkException;

    public List<Vdm> addVdmProperties(Pdm pdm, List<PdmProperty> pdmProperties, Map<String, List<String>> mapping, Audit audit) throws FrameworkException;

    public void reCreateVdmByLdmIds(Map<String, List<String>> ldmIdsSave, Audit auditCreate, Map<String, String> params) throws FrameworkException;

    public void createMetadataDiff(String packageName, String oldVersion, String newVersion);

    public String deleteByAudits(List<Audit> audits) throws FrameworkException;

    /**
     * Written without public, but interface methods are implicitly public, so its visibility
     * matches the other methods.
     */
    void createVdmByMetadata(List<Metadata> metadataList);
}
