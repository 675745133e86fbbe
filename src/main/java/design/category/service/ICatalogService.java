/*
 * Declares the catalog service contract: lookups by id or by a search map, list queries, lookup by
 * code plus an audit value, save, update, a link to a business id, and deletes by id list, single
 * id or audit value.
 */
package design.category.service;

import design.category.domain.Catalog;

import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

public interface ICatalogService
{
    public Catalog getCatalogByIdType(Map<String, Object> searchObj);

    public Catalog getCatalogById(String id);

    public List<Catalog> getCatalogList(Map<String, Object> searchObj) throws FrameworkException;

    public List<Catalog> getCatalogListByConditions(Map<String, Object> searchObj) throws FrameworkException;

    public Catalog saveCatalog(Catalog catalog) throws FrameworkException;

    public void saveIntermediateTable(final Catalog subject, final String businessId);

    public Catalog updateCatalog(Catalog catalog);

    /**
     * catalogScheme is sent to the DAO together with the ids; the shown implementation returns
     * "success" or null.
     */
    public String deleteCatalogByIds(List<String> catalogIds, String catalogScheme);

    public String deleteCatalogById(String catalogId);

    public List<Catalog> getCatalogListByCode(String code, String auditId);

    public String deleteCatalogByAuditId(String auditId);

    public List<Catalog> getListByParams4HQL(Map<String, Object> parameters);
}
