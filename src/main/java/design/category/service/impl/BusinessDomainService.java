/*
 * Implements the business domain service and the subject-tree lookup by delegating to an
 * IBusinessDomainDAO, with ITreeServiceNotGeneric computing layer order on save. The tree lookups
 * build a search map, reuse getBusinessDomainList and convert each domain to a SubjectVO. Saving
 * first checks that the code is not taken by another record in the same version. Several methods
 * catch exceptions and return null instead of throwing, so callers must check for null.
 */
package design.category.service.impl;

import design.category.dao.IBusinessDomainDAO;
import design.category.domain.BusinessDomain;
import design.category.service.IBusinessDomainService;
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
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class BusinessDomainService
        implements IBusinessDomainService, ISubjectTreeService
{

    /**
     * With required = false this stays null when no bean named businessDomainDAO exists, until
     * setBusinessDomainDAO supplies one.
     */
    @Autowired(required = false)
    @Qualifier("businessDomainDAO")
    private IBusinessDomainDAO businessDomainDAO;

    @Resource
    private ITreeServiceNotGeneric treeService;

    @Override
    public BusinessDomain getBusinessDomainByIdType(Map<String, Object> searchObj)
    {
        // Any exception is printed and returned as null, so a null result may also mean the lookup
        // failed.
        try {
            return businessDomainDAO.getBusinessDomainById(searchObj);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BusinessDomain getBusinessDomainById(String id) {
        return businessDomainDAO.get(id);
    }

    @Override
    public List<BusinessDomain> getBusinessDomainList(Map<String, Object> searchObj)
            throws FrameworkException {
        return businessDomainDAO.getBusinessDomainList(searchObj);
    }

    @Override
    public List<BusinessDomain> getBusinessDomainListByConditions(Map<String, Object> searchObj)
            throws FrameworkException {
        return businessDomainDAO.getBusinessDomainListByConditions(searchObj);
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
            // pid is stored under "project" and type under "catalogScheme", the keys
            // getBusinessDomainList receives.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("project", pid);
            map.put("catalogScheme", type);
            map.put("version", version);
            List<BusinessDomain> domainList = this.getBusinessDomainList(map);
            // Each BusinessDomain becomes a SubjectVO through the convertCatalog2Vo converter.
            List<SubjectVO> rsList = UIComponents.transformList(domainList, SubjectVO.class, null, SubjectVO.convertCatalog2Vo);
            return rsList;
        }
        catch (FrameworkException e) {
            e.printStackTrace();
        }
        // Reached only when the list query throws FrameworkException, so failure yields an empty
        // immutable list.
        return Collections.emptyList();
    }
	
	@Override
	public List<SubjectVO> getSubjectVoList(String pid, String type, String version, String usage) {
		try {
			// Same query as the three-argument form with one more key, "usage", which is added
			// even when usage is null.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("project", pid);
			map.put("catalogScheme", type);
			map.put("version", version);
			map.put("usage", usage);
			List<BusinessDomain> domainList = this.getBusinessDomainList(map);
			List<SubjectVO> rsList = UIComponents.transformList(domainList, SubjectVO.class, null, SubjectVO.convertCatalog2Vo);
			return rsList;
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

    @Transactional(rollbackFor = Exception.class)
    @Override
    public BusinessDomain saveBusinessDomain(BusinessDomain businessDomainTemp)
            throws FrameworkException
    {
        // Fetches the records sharing this code and version before anything is written.
        List<BusinessDomain> list = businessDomainDAO.getBusinessDomainListByCode(businessDomainTemp.getCode(), businessDomainTemp.getVersion());
        if (ListUtils.isNotEmpty(list)) {
            // Null is returned unless there is no match or exactly one match that is this record:
            // one match with id A while saving id A passes; one match with id B, two matches, or a
            // null id with one match returns null.
            if (list.size() != 1 || !list.get(0).getId().equals(businessDomainTemp.getId())) {
                return null;
            }
        }
        if (businessDomainTemp.getId() == null || StringUtils.isNotBlank(businessDomainTemp.getId())) {
        }
        // Every accepted domain is enabled and given a fresh layer order from its pid, then
        // written with update whether or not it already has an id.
        businessDomainTemp.setEnabled(true);
        businessDomainTemp.setLayerOrder(treeService.createLayerOrder(BusinessDomain.class, businessDomainTemp.getPid(), "pid"));
        return businessDomainDAO.update(businessDomainTemp);
    }

    @Override
    public void saveIntermediateTable(final BusinessDomain businessDoamin, final String businessId)
    {
        businessDomainDAO.saveIntermediateTable(businessDoamin, businessId);
    }

    @Override
    public BusinessDomain updateBusinessDomain(BusinessDomain businessDomainTemp)
    {
        // Not annotated @Transactional, unlike save and delete; an exception is printed and
        // reported as a null return.
        try {
            return businessDomainDAO.updateBusinessDomain(businessDomainTemp);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String deleteBusinessDomainByIds(List<String> businessDomainIds, String dataTypes)
    {
        // Exceptions are caught and never propagate, so the transaction is marked rollback-only
        // instead. A failure returns null and earlier writes in the transaction are rolled back.
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            List<String> ids = new ArrayList<String>();
            // A null id list throws here and ends in the catch; an empty list leaves the
            // "businessDomainIds" key out, while "dataTypes" is set in every case.
            for (String str : businessDomainIds) {
                ids.add(str);
            }
            Map<String, Object> parameters = new HashMap<String, Object>();
            if (ids.size() > 0) {
                parameters.put("businessDomainIds", ids);
            }
            parameters.put("dataTypes", dataTypes);
            businessDomainDAO.deleteBusinessDomainByIds(parameters);
            return "success";
        }
        catch (Exception e) {
            e.printStackTrace();
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return null;
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String deleteBusinessDomainById(String businessDomainId)
    {
        try {
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("businessDomainIds", businessDomainId);
            // Logical delete by the single id; an exception is printed and returns null without
            // marking the transaction rollback-only, so the transaction still commits.
            businessDomainDAO.deleteBusinessDomainLogical(businessDomainId);
            return "success";
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<BusinessDomain> getBusinessDomainListByCode(String code, String auditId)
    {

        return businessDomainDAO.getBusinessDomainListByCode(code, auditId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String deleteBusinessDomainByAuditId(String auditId)
    {
        // No try/catch, so a DAO exception propagates and rolls the transaction back under
        // rollbackFor = Exception.class.
        return businessDomainDAO.deleteBusinessDomainByVersion(auditId);
    }

    public IBusinessDomainDAO getBusinessDomainDAO()
    {
        return businessDomainDAO;
    }

    /**
     * Lets the DAO be set by hand when autowiring left it null.
     */
    public void setBusinessDomainDAO(IBusinessDomainDAO businessDomainDAO)
    {
        this.businessDomainDAO = businessDomainDAO;
    }

    @Override
    public List<BusinessDomain> getListByParams4HQL(Map<String, Object> parameters)
    {
        return businessDomainDAO.getListByParams4HQL(parameters);
    }
}
