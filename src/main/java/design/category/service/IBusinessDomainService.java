/*
 * Declares the service contract for business domain records: lookups by id or by a search map,
 * filtered lists, lookup by code plus an audit value, save, update, a link to a business id, and
 * deletes by id list, single id or audit value.
 */
package design.category.service;

import design.category.domain.BusinessDomain;

import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

public interface IBusinessDomainService
{
    public BusinessDomain getBusinessDomainByIdType(Map<String, Object> searchObj);
    
    public BusinessDomain getBusinessDomainById(String id);
    
    public List<BusinessDomain> getBusinessDomainList(Map<String, Object> searchObj) throws FrameworkException;

    public List<BusinessDomain> getBusinessDomainListByConditions(Map<String, Object> searchObj) throws FrameworkException;

    public BusinessDomain saveBusinessDomain(BusinessDomain businessDoamin) throws FrameworkException;
    
    public void saveIntermediateTable(final BusinessDomain subject, final String businessId);
    
    public BusinessDomain updateBusinessDomain(BusinessDomain businessDoamin);
    
    /**
     * In the shown implementation the returned String is "success" when the delete ran and null
     * when it failed.
     */
    public String deleteBusinessDomainByIds(List<String> businessDomainIds, String dataTypes);
    
    public String deleteBusinessDomainById(String businessDomainId);
    
    public List<BusinessDomain> getBusinessDomainListByCode(String code, String auditId);
    
    public String deleteBusinessDomainByAuditId(String auditId);
    
    public List<BusinessDomain> getListByParams4HQL(Map<String, Object> parameters); 
}
