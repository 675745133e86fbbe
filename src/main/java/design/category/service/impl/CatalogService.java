/*
 * Implements the catalog service and the subject-tree lookup by delegating to an ICatalogDAO, with
 * ITreeServiceNotGeneric computing layer order on save. Tree lookups fill a search map, reuse
 * getCatalogList and convert each catalog to a SubjectVO, returning an empty list rather than
 * null. saveCatalog rejects a code already used by another record in the same version, then
 * enables and writes the catalog. deleteCatalogByIds turns exceptions into a null return, while
 * the single-id and audit deletes let them propagate.
 */
package design.category.service.impl;

import design.category.dao.ICatalogDAO;
import design.category.domain.Catalog;
import design.category.service.ICatalogService;
import design.category.service.ISubjectTreeService;
import design.category.vo.SubjectVO;
import design.util.ListUtils;

import framework.common.exception.FrameworkException;
import framework.common.tree.service.ITreeServiceNotGeneric;
import framework.web.ui.UIComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CatalogService
        implements ICatalogService, ISubjectTreeService
{

    /**
     * With required = false this stays null when no bean named catalogDAO is present, until
     * setCatalogDAO supplies one.
     */
    @Autowired(required = false)
    @Qualifier("catalogDAO")
    private ICatalogDAO catalogDAO;

    @Resource
    private ITreeServiceNotGeneric treeService;

    @Override
    public Catalog getCatalogByIdType(Map<String, Object> searchObj)
    {
        // Any exception is printed and returned as null, so a null result may mean the lookup
        // failed.
        try {
            return catalogDAO.getCatalogById(searchObj);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Catalog getCatalogById(String id) {
        return catalogDAO.get(id);
    }

    @Override
    public List<Catalog> getCatalogList(Map<String, Object> searchObj)
            throws FrameworkException {
        return catalogDAO.getCatalogList(searchObj);
    }

    @Override
    public List<Catalog> getCatalogListByConditions(Map<String, Object> searchObj)
            throws FrameworkException {
        return catalogDAO.getCatalogListByConditions(searchObj);
    }

    /**
     * 功能描述: 必填参数: project、catalogScheme、version 根据以上列表参数获取SubjectVO列表
     * 
     * @param pid
     * @param type
     * @param version
     */
    @Override
    public List<SubjectVO> getSubjectVoList(String pid, String type, String version)
    {
        try {
            // Keys "project", "catalogScheme" and "version" carry pid, type and version into
            // getCatalogList.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("project", pid);
            map.put("catalogScheme", type);
            map.put("version", version);
            List<Catalog> domainList = this.getCatalogList(map);
            List<SubjectVO> rsList = UIComponents.transformList(domainList, SubjectVO.class, null, SubjectVO.convertCatalog2Vo);
            // The converted list is null-checked, so both overloads return a list in every case,
            // empty on a null result or a FrameworkException.
            if (rsList != null) {
                return rsList;
            }
            return Collections.emptyList();
        }
        catch (FrameworkException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    @Override
    public List<SubjectVO> getSubjectVoList(String pid, String type, String version, String usage)
    {
        try {
            // Same query as the three-argument form plus "usage", put even when usage is null.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("project", pid);
            map.put("catalogScheme", type);
            map.put("version", version);
            map.put("usage", usage);
            List<Catalog> domainList = this.getCatalogList(map);
            List<SubjectVO> rsList = UIComponents.transformList(domainList, SubjectVO.class, null, SubjectVO.convertCatalog2Vo);
            if (rsList != null) {
                return rsList;
            }
            return Collections.emptyList();
        }
        catch (FrameworkException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Catalog saveCatalog(Catalog catalogTemp)
            throws FrameworkException
    {
        // Fetches catalogs sharing this code and version before writing.
        List<Catalog> list = catalogDAO.getCatalogListByCode(catalogTemp.getCode(), catalogTemp.getVersion());
        if (ListUtils.isNotEmpty(list)) {
            // Passes only with no match or exactly one match carrying this catalog's id: one match
            // with id A while saving A proceeds; a match with id B, two matches, or a new catalog
            // whose code exists returns null.
            if (list.size() != 1 || !list.get(0).getId().equals(catalogTemp.getId())) {
                return null;
            }
        }
        if (catalogTemp.getId() == null || StringUtils.isNotBlank(catalogTemp.getId())) {
        }
        // The accepted catalog is enabled and given a new layer order from its pid before update
        // writes it.
        catalogTemp.setEnabled(true);
        catalogTemp.setLayerOrder(treeService.createLayerOrder(Catalog.class, catalogTemp.getPid(), "pid"));
        return catalogDAO.update(catalogTemp);
    }

    @Override
    public void saveIntermediateTable(final Catalog businessDoamin, final String businessId)
    {
        catalogDAO.saveIntermediateTable(businessDoamin, businessId);
    }

    @Override
    public Catalog updateCatalog(Catalog catalogTemp)
    {
        // An exception is printed and reported as null; this method is not @Transactional.
        try {
            return catalogDAO.updateCatalog(catalogTemp);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String deleteCatalogByIds(List<String> catalogIds, String catalogScheme)
    {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            List<String> ids = new ArrayList<String>();
            // A null id list throws here and is caught; an empty list omits "catalogIds", while
            // "catalogScheme" is set in every case.
            for (String str : catalogIds) {
                ids.add(str);
            }
            Map<String, Object> parameters = new HashMap<String, Object>();
            if (ids.size() > 0) {
                parameters.put("catalogIds", ids);
            }
            parameters.put("catalogScheme", catalogScheme);
            catalogDAO.deleteCatalogByIds(parameters);
            return "success";
        }
        catch (Exception e) {
            // The catch does not mark the transaction rollback-only, so a failure returns null and
            // the transaction still commits.
            e.printStackTrace();
            return null;
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String deleteCatalogById(String catalogId)
    {
        // No exception handling, so a DAO failure propagates and rolls back under rollbackFor =
        // Exception.class; otherwise "success" is returned.
        catalogDAO.deleteCatalogLogical(catalogId);
        return "success";
    }

    @Override
    public List<Catalog> getCatalogListByCode(String code, String auditId)
    {
        return catalogDAO.getCatalogListByCode(code, auditId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String deleteCatalogByAuditId(String auditId)
    {
        // The caller passes the audit's metadata version, which the DAO deletes by.
        return catalogDAO.deleteCatalogByVersion(auditId);
    }

    public ICatalogDAO getCatalogDAO()
    {
        return catalogDAO;
    }

    /**
     * Lets the DAO be set by hand when autowiring left it null.
     */
    public void setCatalogDAO(ICatalogDAO catalogDAO)
    {
        this.catalogDAO = catalogDAO;
    }

    @Override
    public List<Catalog> getListByParams4HQL(Map<String, Object> parameters)
    {
        return catalogDAO.getListByParams4HQL(parameters);
    }
}
