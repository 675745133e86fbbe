/*
 * Reflects external schemas into the metadata repository, carries them on through data-model and
 * physical-model versions, and manages the stored data-source definitions those reflections read
 * from. Each reflection entry point first resolves an audit and subject pair. It then hands a
 * PowerDesigner file or a live database to a reflecting service and passes the resulting map (keys
 * such as metadatas, relations, mapPk) to publishMetadata. When a physical version is requested,
 * the map also goes to reflectDatabase, which drafts and finishes one audit per stage in a fixed
 * order. comparePdmAndDb walks sorted physical models against reflected tables and columns to
 * produce a commented report plus DDL. The remaining methods open ad hoc JDBC, MongoDB, FTP or
 * directory access to test a source or to list its tables, columns, collections and files.
 */
package design.metadata.service.impl;

import com.mongodb.Mongo;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.domain.BusinessDomain;
import design.category.domain.Catalog;
import design.category.domain.Subject;
import design.category.service.IBusinessDomainService;
import design.category.service.ICatalogService;
import design.category.service.ISubjectService;
import design.metadata.FtpUtils;
import design.metadata.dao.IDataSourceSetDAO;
import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import design.metadata.service.IMetadataService;
import design.metadata.service.IPdmService;
import design.metadata.service.IPowerDesignerService;
import design.metadata.service.IStoringModelService;
import design.metadata.vo.DataSourceSetCollectionVO;
import design.metadata.vo.DataSourceSetColumnVO;
import design.metadata.vo.DataSourceSetFileVO;
import design.metadata.vo.DataSourceSetTableVO;
import design.metadata.vo.TableAndColumnVO;
import design.util.ListUtils;
import design.util.MdaEngineUtils;

import framework.base.domain.Diagram;
import framework.base.service.IDiagramSerivce;
import framework.common.exception.FrameworkException;
import framework.common.tools.prop.PropertiesUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import mda.metadata.Constants;
import mda.metadata.Engine;
import mda.metadata.entites.LdmPdmAssociation;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.StoringModel;
import mda.metadata.managers.MetadataManager;
import mda.metadata.managers.PdmManager;
import mda.sql.DdlGenerator;
import mda.sqlUtils.PdmMetadata2SQL;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataSourceSetService implements IDataSourceSettingService {

    /**
     * Every collaborator is injected by bean name with required = false, so the context starts
     * even when a bean is absent; the field then stays null and any method that uses it fails when
     * called.
     */
    @Autowired(required = false)
    @Qualifier("metadataService")
    private IMetadataService metadataService;

    @Autowired(required = false)
    @Qualifier("powerDesignerService")
    private IPowerDesignerService powerDesignerService;

    @Autowired(required = false)
    @Qualifier("pdmService")
    private IPdmService pdmService;

    @Autowired(required = false)
    @Qualifier("storingModelService")
    private IStoringModelService storingModelService;

    @Autowired(required = false)
    @Qualifier("diagramService")
    private IDiagramSerivce diagramService;

    /**
     * Drives every audit step in this class: fetching audits by id, creating drafts, finding the
     * latest passed audit of a type, and finishing audits.
     */
    @Autowired(required = false)
    @Qualifier("auditService")
    private IAuditMetadataService auditService;

    @Autowired(required = false)
    @Qualifier("subjectService")
    private ISubjectService subjectService;

    @Autowired(required = false)
    @Qualifier("businessDomainService")
    private IBusinessDomainService businessDomainService;

    @Autowired(required = false)
    @Qualifier("catalogService")
    private ICatalogService catalogService;

    /**
     * Persistence for stored data-source definitions, used by the list, get, save, update and
     * delete methods.
     */
    @Autowired(required = false)
    @Qualifier("dataSourceSetDAO")
    private IDataSourceSetDAO dataSourceSetDAO;

    /**
     * 获取mongodb链接对象
     *
     * @param address  IP地址
     * @param port     端口号
     * @param db       数据库
     * @param userName 用户名
     * @param password 密码
     * @return
     */
    @Override
    public Mongo getMongo(String address, int port, String db, String userName, String password) throws Exception {
        // The client is built for this single address; the caller owns the returned client and
        // must close it, as getMongodbCollections does.
        List<ServerAddress> setList = new ArrayList<ServerAddress>();
        setList.add(new ServerAddress(address, port));
        Mongo mongo = null;
        MongoClientOptions.Builder build = new MongoClientOptions.Builder();
        // Allows up to 50 pooled connections, and with the multiplier 50 × 50 = 2500 threads may
        // wait for one, each for at most 120 s; connecting gives up after 5 s and socket reads
        // after 150 s.
        build.connectionsPerHost(50);
        build.threadsAllowedToBlockForConnectionMultiplier(50);
        build.maxWaitTime(120 * 1000);
        build.connectTimeout(5 * 1000);
        build.socketKeepAlive(true);
        build.socketTimeout(150 * 1000);
        // Writes wait for acknowledgement by replica-set members, not only the primary.
        build.writeConcern(WriteConcern.REPLICA_ACKNOWLEDGED);
        MongoClientOptions myOptions = build.build();
        // A blank user name gives an unauthenticated client; otherwise a MONGODB-CR credential is
        // created that authenticates against db itself, so the user must be defined in that
        // database.
        if (StringUtils.isNotBlank(userName)) {
            MongoCredential credentials = MongoCredential
                    .createMongoCRCredential(userName, db, password.toCharArray());
            List<MongoCredential> credentialsList = new ArrayList<MongoCredential>();
            credentialsList.add(credentials);
            mongo = new MongoClient(setList, credentialsList, myOptions);
        } else {
            mongo = new MongoClient(setList, myOptions);
        }
        return mongo;

    }

    /**
     * 获取collections信息
     *
     * @param address
     * @param port
     * @param db
     * @param userName
     * @param password
     * @return
     */
    @Override
    public List<DataSourceSetCollectionVO> getMongodbCollections(String address, int port, String db, String userName,
            String password) throws Exception {
        // Listing collection names forces a real round trip to the server, which is why
        // testDataSourceSet uses this method as its MongoDB connection test.
        Mongo mongo = getMongo(address, port, db, userName, password);
        MongoTemplate mongoTemplate = new MongoTemplate(mongo, db);
        Set<String> set = mongoTemplate.getCollectionNames();
        List<DataSourceSetCollectionVO> list = new ArrayList<DataSourceSetCollectionVO>();
        // An empty database yields an empty list, not null.
        if (set != null && set.size() > 0) {
            for (String collection : set) {
                DataSourceSetCollectionVO vo = new DataSourceSetCollectionVO();
                vo.setName(collection);
                list.add(vo);
            }
        }
        // The client can be closed here because the returned view objects hold only names and need
        // no connection.
        mongo.close();
        return list;
    }

    /**
     * 反映powerDesiger物理模型到元数据
     *
     * @param file
     * @param isReflectToPhysics
     * @param audit
     * @param domain
     * @param subjectName
     * @param sujectEnglishName
     * @return
     * @throws Exception
     */
    @Override
    @Transactional
    public boolean reflectPowerDesignerNew(byte[] file, boolean isReflectToPhysics, Audit audit, BusinessDomain domain,
            String subjectName, String sujectEnglishName, String owner) throws Exception {
        // The helper returns a positional list: index 0 is the audit to publish under, and index 1
        // is the subject whose id becomes the package id of the reflected metadata.
        List list = createOrGetAuditSubjectNew(isReflectToPhysics, audit, domain, subjectName, sujectEnglishName);
        Audit a = (Audit) list.get(0);
        Subject s = (Subject) list.get(1);

        // The file is parsed against the caller's audit, while publishing below uses the audit a,
        // which may be a newly created draft.
        Map<String, Object> map = powerDesignerService.reflectDesigner(file, audit, s.getId().toString());
        // Passing isReflectToPhysics as isFinishAudit finishes the metadata audit right away, so
        // it is finished before the data-model and physical stages are drafted from it.
        publishMetadata(map, a, isReflectToPhysics);
        // a is passed as the new metadata audit and the caller's audit as the previous physical
        // audit, whose reference chain reflectDatabase follows back to the data-model audit.
        if (isReflectToPhysics) {
            //新增pdm反映元数据模型
            return reflectDatabase(isReflectToPhysics, a, audit, map, domain, subjectName, sujectEnglishName, owner);
        } else {
            return true;
        }
    }

    /**
     * 选中主题反映powerDesiger物理模型到元数据
     *
     * @param file
     * @param audit
     * @param subject
     * @return
     * @throws Exception
     */
    @Override
    @Transactional
    public boolean reflectPowerDesignerSelect(byte[] file, Audit audit, Subject subject, String owner)
            throws Exception {
        // For an already selected subject no new subject is created; at most the audit is replaced
        // by a draft.
        List list = createOrGetAuditSubjectSelect(audit, subject);
        Audit a = (Audit) list.get(0);
        Subject s = (Subject) list.get(1);
        Map<String, Object> map = powerDesignerService.reflectDesigner(file, audit, s.getId().toString());
        // false keeps the metadata audit open, so the selected-subject path never finishes an
        // audit and never builds later stages.
        publishMetadata(map, a, false);
        return true;
    }

    /**
     * 反映数据库到元数据
     * 新增元数据包
     *
     * @param dataSourceSet
     * @param tableNames
     * @param isReflectToPhysics
     * @param audit
     * @param domain
     * @param subjectName
     * @param sujectEnglishName
     * @return
     * @throws Exception
     */
    @Override
    @Transactional
    public boolean reflectDatabaseNew(DataSourceSet dataSourceSet, List<String> tableNames, boolean isReflectToPhysics,
            Audit audit, BusinessDomain domain, String subjectName, String sujectEnglishName, String owner)
            throws Exception {

        // Same positional audit/subject contract as reflectPowerDesignerNew.
        List list = createOrGetAuditSubjectNew(isReflectToPhysics, audit, domain, subjectName, sujectEnglishName);
        Audit a = (Audit) list.get(0);
        Subject s = (Subject) list.get(1);

        // The subject id doubles as the package id, owner names the schema whose tables are read,
        // and the current personal project id scopes the reflected metadata.
        Map<String, Object> map = metadataService
                .reflectMetadata(dataSourceSet, tableNames, String.valueOf(s.getId()), owner,
                        MdaEngineUtils.getPersonalProjectId().toString());
        // Publishing saves the metadata and replaces mdMap's metadatas entry with the saved
        // instances, which reflectDatabase then turns into storing models.
        publishMetadata(map, a, isReflectToPhysics);
        if (isReflectToPhysics) {
            //新增pdm反映元数据模型
            return reflectDatabase(isReflectToPhysics, a, audit, map, domain, subjectName, sujectEnglishName, owner);
        } else {
            return true;
        }
    }

    /**
     * 反映数据库到元数据
     * 选中主题
     *
     * @param dataSourceSet
     * @param tableNames
     * @param audit
     * @param subject
     * @return
     * @throws Exception
     */
    @Override
    @Transactional
    public boolean reflectDatabaseSelect(DataSourceSet dataSourceSet, List<String> tableNames, Audit audit,
            Subject subject, String owner) throws Exception {
        // Same flow as reflectPowerDesignerSelect, with a live database as the source instead of a
        // file.
        List list = createOrGetAuditSubjectSelect(audit, subject);
        Audit a = (Audit) list.get(0);
        Subject s = (Subject) list.get(1);
        // The selected subject's id is the package id under which the reflected tables are stored.
        Map<String, Object> map = metadataService
                .reflectMetadata(dataSourceSet, tableNames, String.valueOf(s.getId()), owner,
                        MdaEngineUtils.getPersonalProjectId().toString());
        publishMetadata(map, a, false);
        return true;
    }

    /**
     * 如果反映版本并是新主题
     * 则重新创建草稿审批和主题
     *
     * @param isReflectToPhysics
     * @param audit
     * @param domain
     * @param subjectName
     * @param sujectEnglishName
     * @return
     * @throws Exception
     */
    @Transactional
    private List createOrGetAuditSubjectNew(boolean isReflectToPhysics, Audit audit, BusinessDomain domain,
            String subjectName, String sujectEnglishName) throws Exception {
        // Entries are added in a fixed order, audit then subject, and callers read them by index.
        List list = new ArrayList();
        Audit auditMetadata = null;
        // Physical path: the caller's audit references a data-model audit, and that one references
        // the metadata audit, two hops back.
        if (isReflectToPhysics) {//反映pdm版本
            //根据物理模型复制审批信息找元数据审批
            Audit auditDataModel = auditService.getAuditById(audit.getReferenceAuditId());
            auditMetadata = auditService.getAuditById(auditDataModel.getReferenceAuditId());

            //根据元数据估计复制生成草稿,且变更关系对其
            Audit auditMetadataDraft = auditService.createDraftAudit(auditMetadata, null);
            auditMetadataDraft = auditService.createDraft(auditMetadataDraft, auditMetadata);
            //根据业务域code获取业务域
            List<BusinessDomain> dlist = businessDomainService
                    .getBusinessDomainListByCode(domain.getCode(), auditMetadataDraft.getMetadataVersion());
            // Business domains are looked up again by code inside the draft's version; only
            // exactly one match leads to a new subject, and otherwise nothing is added to the
            // list.
            if (dlist != null && dlist.size() == 1) {
                //重新生成主题
                Subject subjectMetadata = subjectService
                        .createSubjectMetadata(dlist.get(0), auditMetadataDraft, subjectName, sujectEnglishName);
                // Records the metadata audit that the draft was based on.
                auditMetadataDraft.setBaseFromAudit(auditMetadata);
                list.add(auditMetadataDraft);
                list.add(subjectMetadata);
            }

        } else {//反映元数据版本
            // Status "0" reuses the caller's audit as it is; any other status gets a new draft
            // copied from it.
            if (audit.getStatus().equals("0")) {//只修改版本号
                auditMetadata = audit;
            } else {
                //根据元数据估计复制生成草稿
                Audit auditMetadataDraft = auditService.createDraftAudit(audit, null);
                auditMetadataDraft = auditService.createDraft(auditMetadataDraft, audit);
                auditMetadata = auditMetadataDraft;
                //根据业务域code获取业务域
                List<BusinessDomain> dlist = businessDomainService
                        .getBusinessDomainListByCode(domain.getCode(), auditMetadataDraft.getMetadataVersion());
                // If the domain code exists in the draft's version, that version's domain replaces
                // the caller's; otherwise the caller's domain is kept. Unlike the physical branch,
                // several matches simply take the first.
                if (dlist.size() > 0) {
                    domain = dlist.get(0);
                }
            }

            // Both branches of the metadata path create a new subject, so this path never reuses
            // an existing subject.
            Subject subjectMetadata = subjectService.createSubjectMetadata(domain, auditMetadata, subjectName, sujectEnglishName);
            list.add(auditMetadata);
            list.add(subjectMetadata);//生成元数据主题
        }
        return list;

    }

    /**
     * 如果反映库和pdm版本
     * 则重新创建草稿审批
     * 获取已选中主题
     *
     * @param audit
     * @param subject
     * @return
     * @throws Exception
     */
    private List createOrGetAuditSubjectSelect(Audit audit, Subject subject) throws Exception {
        // Same positional contract as createOrGetAuditSubjectNew, but the selected subject is
        // always returned unchanged.
        List list = new ArrayList();
        //如果当前为草稿状态,新增元数据模型和数据模型(草拟状态)
        //如果已为变更状态,则修改旧的元数据模型和数据模型(草拟状态)
        if (audit.getStatus().equals("0")) {
            // A draft-status audit ("0") is used directly, so new metadata is added to the open
            // draft.
            list.add(audit);
            list.add(subject);
        } else {
            //根据元数据估计复制生成草稿,且变更关系对其
            Audit auditMetadataDraft = auditService.createDraftAudit(audit, null);
            // Unlike the new-subject path, createDraft receives null as its source audit here.
            auditMetadataDraft = auditService.createDraft(auditMetadataDraft, null);
            list.add(auditMetadataDraft);
            list.add(subject);
        }
        return list;
    }

    /**
     * 数据库版本到元数据版本
     *
     * @param dataSourceSet
     * @param tableNames
     * @param isFinishAudit
     * @param audit
     * @param metadataPackageId
     * @param owner
     * @return
     * @throws Exception
     */
    public Map<String, Object> reflectDatabaseToMetadata(DataSourceSet dataSourceSet, List<String> tableNames,
            boolean isFinishAudit, Audit audit, Long metadataPackageId, String owner) throws Exception {
        // No audit or subject is resolved here: the caller supplies the audit and package id
        // directly, and the map with the saved metadata is returned for further use.
        Map<String, Object> mdMap = metadataService
                .reflectMetadata(dataSourceSet, tableNames, String.valueOf(metadataPackageId), owner,
                        MdaEngineUtils.getPersonalProjectId().toString());
        publishMetadata(mdMap, audit, isFinishAudit);
        return mdMap;
    }

    /**
     * 发布元数据
     *
     * @param mdMap
     * @param audit
     * @throws FrameworkException
     */
    @Transactional
    public void publishMetadata(Map<String, Object> mdMap, Audit audit, boolean isFinishAudit)
            throws FrameworkException {

        // Reads the list under the metadatas key; a missing key or an empty list means nothing is
        // saved and the audit is not finished either.
        @SuppressWarnings("unchecked") List<Metadata> metadatas = (List<Metadata>) mdMap.get("metadatas");
        // The manager is scoped to the audit's metadata version, so the duplicate check and the
        // saves below work inside that version.
        MetadataManager mdm = MetadataService.getMetadataManager(audit.getMetadataVersion());
        if (metadatas != null && metadatas.size() > 0) {
            List<Metadata> tmpMetadatas = new ArrayList<Metadata>();
            for (Metadata m : metadatas) {
                // 反射的元数据都是新增：版本取审批的版本（查重也按版本），清空反射时给的id，管理器才插入
                m.setVersion(audit.getMetadataVersion());
                // testField receives enDisplayName with projectId, packageName and version as the
                // scope fields; a false result throws for that name and stops the remaining items.
                if (!mdm.testField(m, "enDisplayName", new String[] { "projectId", "packageName", "version" })) {
                    throw new FrameworkException("", "元数据：" + m.getEnDisplayName() + "已存在，保存失败");
                }
                m.setId(null);
                // 启用并与所在目录关联，包和目录的列表才列出它
                m.setEnabled(true);
                // The list collects what save returns, so mdMap ends up holding the persisted
                // instances rather than the reflected ones.
                tmpMetadatas.add(mdm.save(m));
                // After save the metadata has its id, which is linked to the catalog named after
                // its package.
                catalogService.saveIntermediateTable(new Catalog(m.getPackageName()), m.getId());
            }
            // Flushing pushes the inserts and catalog links to the database before the audit is
            // finished and before reflectDatabase works with them.
            mdm.getEngine().getEntityManager().flush();
            // mdMap is changed in place; this is how reflectDatabase and the callers of
            // reflectDatabaseToMetadata get the saved list.
            mdMap.put("metadatas", tmpMetadatas);
            // 审批通过
            if (isFinishAudit) {
                // The audit is given status "2" and the next custom version after the latest
                // passed type "3" audit of the same project, and is then finished.
                audit.setAuditOpinion("反射版本，直接发布");
                audit.setStatus("2");
                Audit lastAudit = auditService.getLatestPassedCostomVersionAuditByType("3", audit.getProjectId());
                audit.setCustomVersion(auditService.getLastAuditCustomVersion("3", lastAudit));
                auditService.finishAudit(audit, false);
            }
        }

    }

    /**
     * 反映数据库
     *
     * @param isReflectToPhysics
     * @param auditMetadata
     * @param auditPhysicsOld
     * @param mdMap
     * @param domain
     * @param subjectName
     * @param sujectEnglishName
     * @return
     * @throws Exception
     */
    @Transactional
    public boolean reflectDatabase(boolean isReflectToPhysics, Audit auditMetadata, Audit auditPhysicsOld,
            Map<String, Object> mdMap, BusinessDomain domain, String subjectName, String sujectEnglishName, String owner)
            throws Exception {
        // Flushes pending metadata writes from publishMetadata so that the drafts created next see
        // them.
        MdaEngineUtils.getEngine().getEntityManager().flush();
        // The previous physical audit's reference leads to the previous data-model audit, which is
        // the source of the new draft.
        Audit auditDataModelOld = auditService.getAuditById(auditPhysicsOld.getReferenceAuditId());
        //根据数据模型复制生成草稿,且变更关系对其
        Audit auditDataModel = auditService.createDraftAudit(auditDataModelOld, auditMetadata);
        // createDraftAudit links the new data-model draft to the just-published metadata audit;
        // the chain metadata → data model → physical is built by passing each stage's audit into
        // the next stage's createDraftAudit.
        auditDataModel = auditService.createDraft(auditDataModel, auditDataModelOld);
        //根据业务域code获取业务域
        List<BusinessDomain> dlistDataModel = businessDomainService
                .getBusinessDomainListByCode(domain.getCode(), auditDataModel.getMetadataVersion());
        // Exactly one domain with this code in the draft's version is required; otherwise false is
        // returned after the draft has already been created, and no models or physical tables are
        // built.
        if (dlistDataModel != null && dlistDataModel.size() == 1) {
            //重新生成数据模型主题
            Subject subject = subjectService
                    .createSubjectDataModel(dlistDataModel.get(0), auditDataModel, subjectName, sujectEnglishName);

            //获取metadatas,relations,models
            @SuppressWarnings("unchecked") List<Metadata> metadatas = (List<Metadata>) mdMap.get("metadatas");
            // relations come from the reflection map and, together with metadatas, drive automatic
            // storing-model creation; the result map carries models, an optional diagram and
            // mapFkConstraint.
            @SuppressWarnings("unchecked") List<Map<String, Object>> relations = (List<Map<String, Object>>) mdMap
                    .get("relations");
            Map<String, Object> modelsMap = storingModelService
                    .autoCreateStoringModelsByMetadata(metadatas, relations, subject, auditDataModel);
            @SuppressWarnings("unchecked") List<StoringModel> storingModels = (List<StoringModel>) modelsMap.get("models");
            //加载变更和关系
            if (modelsMap.get("diagram") != null) {
                // The diagram is stamped with the data-model version before saving, so it belongs
                // to this draft.
                Diagram diagram = (Diagram) modelsMap.get("diagram");
                diagram.setVersion(auditDataModel.getMetadataVersion());
                diagramService.saveDiagram(diagram);
            }

            // The data-model stage is finished with status "2" and the next custom version after
            // the latest passed type "4" audit, before the physical stage is drafted from it.
            auditDataModel.setAuditOpinion("反射版本，直接发布");
            auditDataModel.setStatus("2");
            Audit lastAudit = auditService.getLatestPassedCostomVersionAuditByType("4", auditDataModel.getProjectId());
            auditDataModel.setCustomVersion(auditService.getLastAuditCustomVersion("4", lastAudit));
            auditService.finishAudit(auditDataModel, false);
            // Flushed so the finished data-model audit and its models are in the database before
            // physical tables are generated.
            MdaEngineUtils.getEngine().getEntityManager().flush();
            //生成pdm
            if (modelsMap != null) {
                // Physical tables are generated from the storing models, using the primary-key map
                // from reflection and the foreign-key constraint map from model creation.
                Map<String, Object> pdmsMap = pdmService.autoCreatePdmsByStoringModel(storingModels, (Map) mdMap.get("mapPk"),
                        (Map) modelsMap.get("mapFkConstraint"),
                        MdaEngineUtils.getPersonalProjectId().toString());
                //根据数据模型复制生成草稿,且变更关系对其
                Audit auditPhysics = auditService.createDraftAudit(auditPhysicsOld, auditDataModel);
                // The physical draft is copied from the old physical audit and linked to the
                // finished data-model audit.
                auditPhysics = auditService.createDraft(auditPhysics, auditPhysicsOld);

                // Both the tables and their LDM–PDM associations are saved under the physical
                // draft.
                pdmService.savePdm((List<Pdm>) pdmsMap.get("pdms"), auditPhysics);
                pdmService.saveLdmPdmAssociations((List<LdmPdmAssociation>) pdmsMap.get("associations"), auditPhysics);
                if (pdmsMap.get("diagram") != null) {
                    Diagram diagram = (Diagram) pdmsMap.get("diagram");
                    diagram.setVersion(auditPhysics.getMetadataVersion());
                    diagramService.saveDiagram(diagram);
                }
                // Flushed before finishing so the physical rows exist when the type "6" audit is
                // finished.
                MdaEngineUtils.getEngine().getEntityManager().flush();
                auditPhysics.setAuditOpinion("反射版本，直接发布");
                auditPhysics.setStatus("2");
                Audit lastPhyAudit = auditService
                        .getLatestPassedCostomVersionAuditByType("6", auditPhysics.getProjectId());
                auditPhysics.setCustomVersion(auditService.getLastAuditCustomVersion("6", lastPhyAudit));
                auditService.finishAudit(auditPhysics, false);
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Raises a trailing digit or appends a suffix: "v3" becomes "v4", while "v3a" becomes
     * "v3a_r1".
     */
    private String createNewVersion(String oldVersion) {
        String newVer = "";
        if (NumberUtils.isNumber(oldVersion.substring(oldVersion.length() - 1))) {
            newVer = oldVersion.substring(0, oldVersion.length() - 1) + (Integer
                    .valueOf(oldVersion.substring(oldVersion.length() - 1)) + 1);
        } else {
            newVer = oldVersion + "_r1";
        }
        return newVer;
    }

    /**
     * Builds one PL/SQL anonymous block per table that runs DROP TABLE through execute immediate
     * and ignores any error, so a missing table does not stop the script; each block ends with a
     * slash terminator, and an empty list gives an empty string.
     */
    @Override
    public String generalDropDdl(List<Pdm> pdmList) {
        StringBuffer sb = new StringBuffer();
        for (Pdm pdm : pdmList) {
            sb.append("begin \n").append("execute immediate ' drop table " + pdm.getTableName() + "';\n")
                    .append("exception when others then null;\n").append("end;\n/");
        }
        return sb.toString();
    }

    /**
     * Same comparison, without trigger DDL for missing tables.
     */
    @Override
    public String comparePdmAndDb(DataSourceSet dataSource, List<Pdm> pdmList) {
        return comparePdmAndDb(dataSource, pdmList, false);
    }

    /**
     * 生成pdm和数据库的对比脚本
     * 两者排序后，逐个比较。
     * 如果有modified,deleted,added，则生成该路径下的db和metadata的区别字符串。
     *
     * @param dataSource
     * @param pdmList
     * @return
     */
    @Override
    public String comparePdmAndDb(DataSourceSet dataSource, List<Pdm> pdmList, boolean isCreateTrigger) {
        // rs collects the whole report: for each table, a comment block followed by that table's
        // DDL.
        StringBuffer rs = new StringBuffer();

        // Only the model's table names are reflected, so database tables that are absent from the
        // model never appear in the result.
        List<String> tableNames = new ArrayList<String>();
        for (Pdm p : pdmList) {
            tableNames.add(p.getTableName());
        }
        if (tableNames.size() > 0) {
            // The table scheme serves as the owner for reflection; package id "1" is used only for
            // this comparison, and nothing is published.
            Map<String, Object> mdMap = metadataService
                    .reflectMetadata(dataSource, tableNames, "1", dataSource.getTableScheme(),
                            MdaEngineUtils.getPersonalProjectId().toString());
            @SuppressWarnings("unchecked") List<Metadata> metadatas = (List<Metadata>) mdMap.get("metadatas");

            // mapPk and mapUk are keyed by "TABLE@@COLUMN" and supply the existing constraint
            // value that compareFields passes to the drop-constraint generators.
            @SuppressWarnings("unchecked") Map<String, Object> mapPk = (Map<String, Object>) mdMap.get("mapPk");
            @SuppressWarnings("unchecked") Map<String, Object> mapUk = (Map<String, Object>) mdMap.get("mapUk");

            // Both lists are sorted ascending by name so that they can be merged in a single pass.
            ListUtils.sortSimple(pdmList, new String[] { "tableName" }, true);
            ListUtils.sortSimple(metadatas, new String[] { "enDisplayName" }, true);
            // i walks the models and j the reflected tables; only i drives the loop, so reflected
            // tables left after the last model are ignored.
            int length1 = pdmList.size(), length2 = metadatas.size();
            int i = 0, j = 0;
            Metadata m = null;
            while (i < length1) {
                StringBuffer cur = new StringBuffer();
                StringBuffer curSql = new StringBuffer();

                Pdm pdm = pdmList.get(i);
                // Models with a source LDM id are skipped entirely; if the current reflected table
                // has the same name it is consumed too, so the walk stays aligned.
                if (StringUtils.isNotBlank(pdm.getSourceLdmId())) {
                    if (j < length2 && pdm.getTableName().equalsIgnoreCase(metadatas.get(j).getEnDisplayName())) {
                        j++;
                    }
                    i++;
                    continue;
                }

                if (j < length2) {
                    m = metadatas.get(j);
                }
                // Names are compared in upper case, matching the case-insensitive skip above.
                int compareRs = (m == null ?
                        -1 :
                        pdm.getTableName().toUpperCase().compareTo(m.getEnDisplayName().toUpperCase()));
                // On a match, field differences get a three-line header naming the table and its
                // display name, while DDL from compareFields lands in curSql.
                if (compareRs == 0) {//两者相等
                    cur = compareFields(pdm, m, mapPk, mapUk, curSql, dataSource);
                    if (cur.length() > 0) {
                        cur.insert(0, "-----------------------------------------------------------\n");
                        cur.insert(0, "--物理模型：" + pdm.getTableName() + "(" + pdm.getName()
                                + ")的字段存在异常，对比结果如下：--\n");
                        cur.insert(0, "-----------------------------------------------------------\n");
                    }
                    i++;
                    j++;
                } else if (compareRs != 0) {//数据库中无此表，生成建表脚本
                    // Any non-zero comparison is treated as a table missing from the database, and
                    // only i advances. Example: models [ORDERS, USERS] against tables [USERS]:
                    // ORDERS vs USERS differ, so ORDERS gets a create script; USERS then matches
                    // USERS and its fields are compared.
                    cur.append("--物理模型：").append(pdm.getTableName()).append("未建表--");
                    // These are static fields of PdmMetadata2SQL, so setting them here also holds
                    // for any later DDL generation through that class.
                    PdmMetadata2SQL.isPrimaryKey = true;
                    PdmMetadata2SQL.isUniqueKey = true;
                    curSql.append(ListUtils
                            .toString(DdlGenerator.getInstance(dataSource.getDbType()).getDdlSQL(pdm, true),
                                    "\n"));
                    // Trigger DDL is appended directly after the table DDL when requested.
                    if (isCreateTrigger) {
                        curSql.append(DdlGenerator.getInstance(dataSource.getDbType()).generateTriggerDdl(pdm));
                    }
                    i++;
                }
                // A table is reported only when it produced comment text; its DDL follows after a
                // newline.
                if (cur.length() > 0) {
                    // Separates this table's block from the previous one, without a leading
                    // newline before the first block.
                    appendIfNotNull(rs);
                    rs.append(cur);
                    rs.append("\n").append(curSql);
                }
            }
        }
        return rs.toString();
    }

    /**
     * Merges model properties and reflected columns by upper-cased name, writing comment lines to
     * the returned buffer and DDL to rsSql. Example: model [NAME, ID] and columns [ID, AGE] sort
     * to [ID, NAME] and [AGE, ID]; ID vs AGE is positive, so AGE is reported as unmodelled; ID vs
     * ID is compared attribute by attribute; NAME vs no column gives -1, so an add-field statement
     * is produced.
     */
    private StringBuffer compareFields(Pdm pdm, Metadata metadata, Map<String, Object> mapPk,
            Map<String, Object> mapUk,
            StringBuffer rsSql, DataSourceSet dataSource) {
        StringBuffer rs = new StringBuffer();
        List<PdmProperty> ppList = pdm.getProperties();
        List<MetadataProperty> mpList = metadata.getProperties();
        ListUtils.sortSimple(ppList, new String[] { "fieldName" }, true);
        ListUtils.sortSimple(mpList, new String[] { "enDisplayName" }, true);

        int length1 = ppList.size(), length2 = mpList.size();
        // ukIndex numbers the unique constraints added to this table, starting at 1, whether they
        // go on a new or an existing column.
        int i = 0, j = 0, ukIndex = 1;
        DdlGenerator generator = DdlGenerator.getInstance(dataSource.getDbType());
        //生成的ddl放在curSql中
        while (i < length1 || j < length2) {
            StringBuffer cur = new StringBuffer();
            StringBuffer curSql = new StringBuffer();
            // A null side stands for an exhausted list: a missing property sorts after every
            // column and a missing column before every property, so both tails are drained.
            PdmProperty pp = (i < length1 ? ppList.get(i) : null);
            MetadataProperty mp = (j < length2 ? mpList.get(j) : null);

            int compareRs = (pp == null ?
                    1 :
                    mp == null ?
                            -1 :
                            pp.getFieldName().toUpperCase().compareTo(mp.getEnDisplayName().toUpperCase()));
            if (compareRs == 0) {
                // A differing display name yields a comment-change statement.
                if (!pp.getName().equals(mp.getName())) {//字段名中文不同

                    cur.append("--").append(pp.getFieldName()).append(" 中文名不一致.").append("模型：").append(pp
                            .getName()).
                            append("数据库：").append(mp.getName());
                    curSql.append(generator.modifyFieldComment(pdm.getTableName(), pp));
                }
                // Type, size and precision are rendered to SQL text on both sides and compared as
                // strings, together with the not-null flag; any difference gives one modify
                // statement, followed by one comment per differing attribute.
                if (!PdmMetadata2SQL
                        .getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision())
                        .equals(PdmMetadata2SQL.getTypeSql(mp.getDataType().getSqlType(),
                                mp.getLength(), mp.getPrecision())) || !pp
                                .getIsNotNull()
                                .equals(mp.getIsNotNull())) {//数据类型、长度或非空不同
                    appendIfNotNull(curSql);
                    // The generator receives the model property together with the database's
                    // current not-null flag.
                    curSql.append(generator.modifyField(pdm.getTableName(), pp, mp.getIsNotNull()));
                    if (!pp.getPropertyDataType().equals(mp.getDataType().getSqlType())) {
                        appendIfNotNull(cur);
                        cur.append("--").append(pp.getFieldName()).append("数据类型不一致.")
                                .append("模型：").append(pp.getPropertyDataType()).append("数据库：").
                                        append(mp
                                                .getDataType().getSqlType());
                    }
                    if (!pp.getSize().equals(mp.getLength())) {
                        appendIfNotNull(cur);
                        cur.append("--").append(pp.getFieldName()).append("数据长度不一致.")
                                .append("模型：").append(pp.getSize()).append("数据库：").
                                        append(mp
                                                .getLength());
                    }
                    if (!pp.getPrecision().equals(mp.getPrecision())) {
                        appendIfNotNull(cur);
                        cur.append("--").append(pp.getFieldName()).append("数据精度不一致.")
                                .append("模型：").append(pp.getPrecision()).append("数据库：").
                                        append(mp
                                                .getPrecision());
                    }
                    if (!pp.getIsNotNull().equals(mp.getIsNotNull())) {
                        appendIfNotNull(cur);
                        cur.append("--").append(pp.getFieldName()).append("是否非空不一致.")
                                .append("模型：").append(pp.getIsNotNull() ? "是" : "否").append("数据库：").
                                        append(mp.getIsNotNull() ? "是" : "否");
                    }
                }
                // On a primary-key difference the constraint is added when the model has it;
                // otherwise the existing one is dropped, using the value stored in mapPk under
                // "TABLE@@COLUMN".
                if (!pp.getIsPrimaryKey().equals(mp.getIsPrimaryKey())) {//主键变化
                    appendIfNotNull(cur);
                    cur.append("--").append(pp.getFieldName()).append("是否主键不一致.").append("模型：").
                            append(
                                    pp.getIsPrimaryKey() ? "是" : "否").append("数据库：").
                            append(mp.getIsPrimaryKey() ?
                                    "是" :
                                    "否");
                    appendIfNotNull(curSql);
                    if (pp.getIsPrimaryKey()) {
                        curSql.append(generator.addPkConstraint(pdm.getTableName(), pp));
                    } else {
                        curSql.append(generator.dropPkConstraint(pdm.getTableName(), pp,
                                mapPk.get(metadata.getEnDisplayName() + "@@" + mp.getEnDisplayName()).toString()));
                    }
                }
                if (!pp.getIsUnique().equals(mp.getIsUnique())) {//唯一变化,主键的唯一无需考虑
                    // Unique differences are ignored on model primary-key columns, since the key
                    // already implies uniqueness.
                    if (!pp.getIsPrimaryKey()) {
                        appendIfNotNull(cur);
                        cur.append("--").append(pp.getFieldName()).append("是否唯一不一致.").
                                append("模型：").
                                append(pp.getIsUnique() ? "是" : "否").append("数据库：").append(mp
                                .getIsUnique()
                                ?
                                "是" :
                                "否");
                        appendIfNotNull(curSql);
                        if (pp.getIsUnique()) {
                            curSql.append(generator.addUkConstraint(pdm.getTableName(), pp, ukIndex++));
                        } else {
                            curSql.append(generator.dropUkConstraint(pdm.getTableName(), pp,
                                    mapUk.get(metadata.getEnDisplayName() + "@@" + mp.getEnDisplayName()).toString()));
                        }
                    }
                }
                //其它的暂不考虑
                i++;
                // Both sides advance together after an exact name match.
                j++;
            } else if (compareRs < 0) { //pdm在前
                // Model-only column: it is added, then gets its comment when the model has a
                // display name, then its unique and primary-key constraints, in that order.
                cur.append("--").append("物理模型字段：").append(pp.getFieldName()).append("未建库");
                i++;
                curSql.append(generator.addField(pdm.getTableName(), pp, pp.getIsNotNull()));
                if (StringUtils.isNotEmpty(pp.getName())) {//添加字段的中文注释
                    appendIfNotNull(curSql);
                    curSql.append(generator.modifyFieldComment(pdm.getTableName(), pp));
                }
                if (pp.getIsUnique()) {
                    appendIfNotNull(curSql);
                    curSql.append(generator.addUkConstraint(pdm.getTableName(), pp, ukIndex++));
                }

                if (pp.getIsPrimaryKey()) {
                    appendIfNotNull(curSql);
                    curSql.append(generator.addPkConstraint(pdm.getTableName(), pp));
                }

            } else if (compareRs > 0) { //数据库在前
                // Database-only column: reported as a comment line only, with no drop statement.
                cur.append("--").append("数据库字段：").append(mp.getEnDisplayName()).append("未建模型");
                j++;
                //数据库中多余的字段暂不处理
            }

            // Comment text and DDL go to separate buffers, each with newline separators between
            // entries.
            if (cur.length() > 0) {
                appendIfNotNull(rs);
                rs.append(cur);
            }
            if (curSql.length() > 0) {
                appendIfNotNull(rsSql);
                rsSql.append(curSql);
            }
        }

        return rs;
    }

    /**
     * Adds a newline only when the buffer already has content, so entries are separated but never
     * preceded by a blank line.
     */
    private void appendIfNotNull(StringBuffer stringBuffer) {
        appendIfNotNull(stringBuffer, "\n");
    }

    /**
     * An empty buffer stays empty; a non-empty one gets str appended.
     */
    private void appendIfNotNull(StringBuffer stringBuffer, String str) {
        if (stringBuffer.length() > 0) {
            stringBuffer.append(str);
        }
    }

    /**
     * 本项目数据源对象
     *
     * @return
     */
    private DataSourceSet createCurDataSourceSet() {
        // Reads bitronix-datasources.properties from the class path and copies the default data
        // source's driver class, URL, user and password into a new DataSourceSet; a missing key
        // leaves its field null.
        Properties p = PropertiesUtils
                .getProperties(PropertiesUtils.class.getClassLoader(), "bitronix-datasources.properties");
        DataSourceSet d = new DataSourceSet();
        d.setDriveName(p.getProperty("resource.defaultDS.className"));
        d.setSrc(p.getProperty("resource.defaultDS.driverProperties.URL"));
        d.setUserName(p.getProperty("resource.defaultDS.driverProperties.user"));
        d.setPassword(p.getProperty("resource.defaultDS.driverProperties.password"));
        return d;
    }

    @Override
    public List<DataSourceSet> listSetDataSource(String moduleId,Map params) throws FrameworkException {
        // A SQLException is printed and swallowed, so callers get an empty list both when there
        // are no sources and when the query fails.
        try {
            List<DataSourceSet> dataSourceList = this.dataSourceSetDAO.getDataSourceByModuleId(moduleId,params);
            return dataSourceList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<DataSourceSet>();
    }

    @Override
    public List<DataSourceSetTableVO> getTables(DataSourceSet dataSourceSet, String searchTxt, String owner,
            String type) {
        // A new DriverManagerDataSource is built on every call; it opens a fresh connection for
        // each query instead of pooling.
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setUrl(dataSourceSet.getConnectUrl());
        ds.setUsername(dataSourceSet.getUserName());
        ds.setPassword(dataSourceSet.getPassword());
        ds.setDriverClassName(dataSourceSet.getDriveName());

        JdbcTemplate jt = new JdbcTemplate();
        jt.setDataSource(ds);

        // Existing physical tables come from the latest passed physical version; without one the
        // list stays empty and every row is marked as not created.
        List<Pdm> list = Collections.emptyList();
        PdmManager pmm = getPdmManagerLatest();
        if (pmm != null) {
            list = pmm.findAll();
        }
        DdlGenerator ddlGenerator = DdlGenerator.getInstance(dataSourceSet.getDbType());
        // A blank owner falls back to the generator's default owner for this data source.
        if (StringUtils.isEmpty(owner)) {
            owner = ddlGenerator.getDefaultOwner(dataSourceSet);
        }
        // The generator builds a dialect-specific query for tables and views, filtered by owner,
        // search text and type.
        String sql = ddlGenerator.reflectDbTableAndView(null, owner, searchTxt, type);
        // JdbcTemplate returns case-insensitive row maps, so the upper-case keys below match
        // whatever case the driver reports.
        List<Map<String, Object>> result = jt.queryForList(sql);
        List<DataSourceSetTableVO> dsGridVOlist = new ArrayList<DataSourceSetTableVO>();
        int i = 0;
        for (Map<String, Object> map : result) {
            for (Pdm map1 : list) {
                // ISCREATE is true when any latest physical table has this name, compared
                // case-insensitively; the inner loop stops at the first hit.
                if (map1.getTableName().toString().equalsIgnoreCase(map.get("TABLENAME").toString())) {
                    map.put("ISCREATE", true);
                    break;
                }
            }
            if (!map.containsKey("ISCREATE")) {
                map.put("ISCREATE", false);
            }
            DataSourceSetTableVO dsVO = new DataSourceSetTableVO();

            dsVO.setTablename(map.get("TABLENAME") == null ? "" : map.get("TABLENAME").toString());
            dsVO.setType(map.get("TYPE") == null ? "" : map.get("TYPE").toString());
            dsVO.setIscreate(map.get("ISCREATE") == null ? "" : map.get("ISCREATE").toString());
            dsVO.setComments(map.get("COMMENTS") == null ? "" : map.get("COMMENTS").toString());
            // Ids are the zero-based row positions as strings, so they identify rows only within
            // this result.
            dsVO.setId(i + "");
            dsGridVOlist.add(dsVO);
            i++;
        }

        return dsGridVOlist;
    }

    @Override
    public List<DataSourceSetColumnVO> getColumns(DataSourceSet dataSourceSet, String tableName) {
        // The owner is the upper-cased login user, so only that schema is searched; tableName is
        // matched exactly and must be given in the case the dictionary stores.
        String owner = dataSourceSet.getUserName().toUpperCase();
        // Reads Oracle's all_tab_cols and all_col_comments views joined on table and column, with
        // owner and table bound as parameters and rows ordered by column name.
        String sql = " select c.COLUMN_NAME as name," + "         c.DATA_TYPE as type," + "         to_char(c.DATA_LENGTH) as length,         cc.comments "
                + "   FROM all_TAB_COLS c, all_col_comments cc   where c.owner = ? " + "    and cc.owner = ? "
                + "    and cc.TABLE_NAME = c.TABLE_NAME " + "    and cc.COLUMN_NAME = c.COLUMN_NAME "
                + "    and c.TABLE_NAME = ?" + "  order by name";

        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setUrl(dataSourceSet.getConnectUrl());
        ds.setUsername(dataSourceSet.getUserName());
        ds.setPassword(dataSourceSet.getPassword());
        ds.setDriverClassName(dataSourceSet.getDriveName());

        JdbcTemplate jt = new JdbcTemplate();
        jt.setDataSource(ds);

        List<Map<String, Object>> list = jt.queryForList(sql, owner, owner, tableName);
        List<DataSourceSetColumnVO> vos = new ArrayList<DataSourceSetColumnVO>();
        for (Map<String, Object> item : list) {
            DataSourceSetColumnVO vo = new DataSourceSetColumnVO();
            // Null values become empty strings, and every value is trimmed.
            vo.setName(StringUtils.trimToEmpty(item.get("NAME") == null ? "" : item.get("NAME").toString()));
            vo.setType(StringUtils.trimToEmpty(item.get("TYPE") == null ? "" : item.get("TYPE").toString()));
            vo.setLength(StringUtils.trimToEmpty(item.get("LENGTH") == null ? "" : item.get("LENGTH").toString()));
            vo.setComments(StringUtils.trimToEmpty(item.get("COMMENTS") == null ? "" : item.get("COMMENTS").toString()));
            vos.add(vo);
        }

        return vos;
    }

    /**
     * 获取最新pdm扩展类管理者
     *
     * @return
     */
    public static PdmManager getPdmManagerLatest() {
        // Being static, this method cannot use the injected auditService, so it fetches the bean
        // named auditMetadataService from the shared context instead.
        IAuditMetadataService auditService = (IAuditMetadataService) (Constants.context
                .getBean("auditMetadataService"));
        Audit latestAudit = auditService
                .getLatestPassedAuditByType("6", MdaEngineUtils.getPersonalProjectId());
        Engine engine = MdaEngineUtils.getEngine();
        // Returns null when the personal project has no passed type "6" audit or no engine is
        // available; getTables treats that as having no existing physical tables.
        if (latestAudit == null || engine == null) {
            return null;
        }
        return engine.getPdmManager(latestAudit.getMetadataVersion());
    }

    /**
     * A plain lookup by id through the DAO.
     */
    @Override
    public DataSourceSet getDataSourceSetById(String id) {
        return this.dataSourceSetDAO.get(id);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public DataSourceSet saveDataSourceSet(DataSourceSet dataSourceSet) {
        // Clearing the id makes the DAO treat the object as new, so saving a copy of an existing
        // source inserts a row rather than overwriting one.
        dataSourceSet.setId(null);// 新增时清空
        return this.dataSourceSetDAO.save(dataSourceSet);
    }

    /**
     * rollbackFor = Exception.class makes any exception, checked or not, roll the update back.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public DataSourceSet updateDataSourceSet(DataSourceSet dataSourceSet) {
        return this.dataSourceSetDAO.update(dataSourceSet);
    }

    /**
     * The whole object is handed to the DAO, which decides which rows are deleted.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteDataSourceSetByIds(DataSourceSet dataSourceSet) throws FrameworkException {
        this.dataSourceSetDAO.deleteDataSource(dataSourceSet);
    }

    /**
     * Returns true only when the source can actually be reached: type "2" (database) by opening a
     * JDBC connection, type "3" (unstructured) by its sub-type; null input and any other type give
     * false.
     */
    @Override
    public boolean testDataSourceSet(DataSourceSet dataSourceSet) {
        if (dataSourceSet == null) {
            return false;
        }
        if ("2".equals(dataSourceSet.getType())) {
            //数据库
            Connection conn = null;
            try {
                DriverManagerDataSource ds = new DriverManagerDataSource();
                ds.setUrl(dataSourceSet.getConnectUrl());
                ds.setUsername(dataSourceSet.getUserName());
                ds.setPassword(dataSourceSet.getPassword());
                ds.setDriverClassName(dataSourceSet.getDriveName());
                // Opening one connection is the whole test; any driver or login error is printed
                // and returns false.
                conn = ds.getConnection();
                if (conn != null) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // The connection is closed in finally whether the test passed or not, and a close
                // error is only printed.
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        } else if ("3".equals(dataSourceSet.getType())) {
            //非结构化数据
            if ("0".equals(dataSourceSet.getUnstructuredType())) {
                //0代表目录
                File file = new File(dataSourceSet.getSrc());
                // A local path passes only if it exists and is a directory; a regular file fails.
                if (file.exists() && file.isDirectory()) {
                    return true;
                } else {
                    return false;
                }
            } else if ("1".equals(dataSourceSet.getUnstructuredType())) {
                //1代表FTP,需测试连接
                FtpUtils fu = dataSourceSet.getFtpUtils();
                try {
                    // A failed connect returns false; the connection is closed in finally on both
                    // outcomes before true is returned.
                    fu.connectServer();
                } catch (Exception e) {
                    return false;
                } finally {
                    fu.closeConnect();
                    fu = null;
                }
                return true;
            } else if ("2".equals(dataSourceSet.getUnstructuredType())) {
                //2代表MongoDB
                try {
                    // The port is stored as text and parsed here; a non-numeric port throws inside
                    // the try and therefore counts as a failed test.
                    getMongodbCollections(dataSourceSet.getIpAddress(), Integer.parseInt(dataSourceSet.getPort()),
                            dataSourceSet.getDbName(), dataSourceSet.getUserName(),
                            dataSourceSet.getPassword());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // Reached for unknown types and for unknown unstructured sub-types.
        return false;
    }

    /**
     * Lists the top level of a local directory (sub-type "0") or of the FTP default directory
     * (sub-type "1"); any other sub-type returns an empty list.
     */
    @Override
    public List<DataSourceSetFileVO> getFiles(DataSourceSet dataSourceSet) {
        List<DataSourceSetFileVO> result = new ArrayList<DataSourceSetFileVO>();
        if ("0".equals(dataSourceSet.getUnstructuredType())) {
            File file = new File(dataSourceSet.getSrc());
            if (!file.exists() || !file.isDirectory()) {
                return result;
            }
            // Only direct children are listed, without recursion; listFiles returns null on an I/O
            // error, which is handled like an empty directory.
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return result;
            }
            DataSourceSetFileVO vo;
            String dw;
            for (File item : files) {
                vo = new DataSourceSetFileVO();
                vo.setName(item.getName());
                vo.setType(item.isDirectory() ? "目录" : "文件");
                if (!item.isDirectory()) {
                    long length = item.length();
                    double size = length;
                    dw = " B";
                    // Each step divides by 1024 only when the size is strictly above it, up to GB.
                    // Example: 1536 bytes → 1.50 KB; 3145728 bytes → 3072 KB → 3.00 MB; exactly
                    // 1024 bytes stays 1024.00 B.
                    if (size > 1024) {
                        size = size / 1024;
                        dw = " KB";
                    }
                    if (size > 1024) {
                        size = size / 1024;
                        dw = " MB";
                    }
                    if (size > 1024) {
                        size = size / 1024;
                        dw = " GB";
                    }
                    // Sizes are formatted with two decimals, and directories get no size at all.
                    vo.setSize(String.format("%.2f", size) + dw);
                }
                result.add(vo);
            }
        } else if ("1".equals(dataSourceSet.getUnstructuredType())) {
            //1代表FTP
            FtpUtils fu = dataSourceSet.getFtpUtils();
            try {
                fu.connectServer();
                // listRemoteFiles(null) lists the default remote directory; each entry map
                // supplies filename, filetype and filesize.
                List<Map> list = fu.listRemoteFiles(null);
                DataSourceSetFileVO vo;
                if (CollectionUtils.isNotEmpty(list)) {
                    for (Map item : list) {
                        vo = new DataSourceSetFileVO();
                        vo.setName(item.get("filename").toString());
                        vo.setType(item.get("filetype").toString());
                        // A size is set only for entries typed as files, matching the local branch
                        // where directories have no size.
                        if ("文件".equals(vo.getType())) {
                            vo.setSize(item.get("filesize").toString());
                        }
                        result.add(vo);
                    }
                }
            } catch (Exception e) {
                // Any failure returns what was collected so far, possibly nothing; the connection
                // is still closed in finally.
                return result;
            } finally {
                fu.closeConnect();
                fu = null;
            }
        }
        return result;
    }

    /**
     * Builds a flat parent/child list for a tree: every visible table first with type "1", then
     * every column with type "2", whose pId points to its table's id.
     */
    @Override
    public List<TableAndColumnVO> getTableAndColumns(DataSourceSet dataSourceSet)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setUrl(dataSourceSet.getConnectUrl());
        ds.setUsername(dataSourceSet.getUserName());
        ds.setPassword(dataSourceSet.getPassword());
        ds.setDriverClassName(dataSourceSet.getDriveName());
        JdbcTemplate jt = new JdbcTemplate();
        jt.setDataSource(ds);
        // Tables include the user's own tables and views plus tables granted by other owners,
        // named owner.table to keep them apart.
        String tableSql = "select table_name"
                + " from (select table_name from user_tables union select view_name as table_name from user_views union select t.owner || '.' || t.table_name as table_name  from user_tab_privs t )"
                + " order by table_name";
        // Own columns join constraints only at constraint position 1 and only primary keys, so
        // constraint_type is P only for the leading column of a primary key.
        String colSql = "select * from(select t.table_name, t.column_name, t.data_type,t2.constraint_type,t3.comments,t.column_id, t2.owner "
                + "  from user_tab_cols t "
                + "  left join user_cons_columns t1 on t.table_name = t1.table_name and t1.position = 1 and t.column_name = t1.column_name "
                + "  left join user_constraints t2 on t1.constraint_name = t2.constraint_name and t2.constraint_type = 'P' "
                + "  left join user_col_comments t3 on t.table_name = t3.table_name and t3.column_name = t.column_name   ";
        // Columns of granted tables are added with an empty constraint type and the same
        // owner.table naming as the table query, and all rows are ordered by owner, then column
        // position.
        colSql += " union all select t.owner || '.' || t.table_name as table_name,  "
                + "        t1.column_name,                                 "
                + "        t1.data_type,                                   "
                + "        '' as constraint_type,                                             "
                + "        t2.comments,t1.column_id,t.owner                 "
                + "   from user_tab_privs t,                               "
                + "        all_tab_cols t1,                                "
                + "        all_col_comments t2                             "
                + "  where t.owner = t1.owner                              "
                + "    and t.table_name = t1.table_name                    "
                + "    and t.owner = t2.owner                              "
                + "    and t.table_name = t2.table_name                    "
                + "    and t1.column_name = t2.column_name                 "
                + ") t4  order by t4.owner, t4.column_id                    ";
        List<TableAndColumnVO> result = new ArrayList<TableAndColumnVO>();
        List<Map<String, Object>> tableList = jt.queryForList(tableSql);
        List<Map<String, Object>> colList = jt.queryForList(colSql);
        TableAndColumnVO tc;
        TableAndColumnVO cc;
        // One counter supplies all ids: tables get 1..n and columns continue from n+1, so every id
        // in the result is unique.
        Long i = 1L;
        // Maps each table name to its id so columns can find their parent; a column whose table
        // name is not in the table list gets a null pId.
        Map<String, String> tableIdMap = new HashMap<String, String>();
        for (Map<String, Object> tableItem : tableList) {
            tc = new TableAndColumnVO();
            tc.setId(i.toString());
            // JdbcTemplate's case-insensitive row maps let these lower-case keys match Oracle's
            // upper-case column labels.
            tc.setName(tableItem.get("table_name").toString());
            tc.setType("1");
            tc.setDataType("");
            result.add(tc);
            i++;
            tableIdMap.put(tc.getName(), tc.getId());
        }
        for (Map<String, Object> colItem : colList) {
            cc = new TableAndColumnVO();
            cc.setName(colItem.get("column_name").toString());
            cc.setpId(tableIdMap.get(colItem.get("table_name").toString()));
            // A column that is not a leading primary-key column has a null constraint type, which
            // is stored as an empty string.
            if (colItem.get("constraint_type") != null) {
                cc.setConstraintType(colItem.get("constraint_type").toString());
            } else {
                cc.setConstraintType("");
            }
            cc.setType("2");
            cc.setDataType(colItem.get("data_type").toString());
            cc.setId(i.toString());

            if (cc.getName().equalsIgnoreCase("column_n0")) {
                int index = 0;
                int columnIndex = index;
            }

            // Comments are XML-escaped with the ampersand first, so the entities added afterwards
            // are not escaped a second time.
            cc.setComments(colItem.get("comments") == null ?
                    "" :
                    colItem.get("comments").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;"));
            i++;
            result.add(cc);
        }
        return result;
    }

}
