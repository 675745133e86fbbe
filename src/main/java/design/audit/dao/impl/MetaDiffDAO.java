/*
 * Reads, writes and deletes MetaDiff rows through a Spring repository whose basic get, save,
 * update and query calls come from a generic base keyed by String ids. Searches run the JPQL named
 * queries declared on MetaDiff: getMetaDiffsList turns a loose search map into a full set of flag
 * and value parameters, while the user-and-operation lookup passes the caller's map through
 * unchanged. Saving picks insert or update from the id. Bulk delete runs the native id-list query.
 */
package design.audit.dao.impl;

import design.audit.dao.IMetaDiffDAO;
import design.audit.domain.MetaDiff;

import framework.common.dao.impl.AbstractBaseDAO;
import framework.common.exception.FrameworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class MetaDiffDAO extends AbstractBaseDAO<MetaDiff, String> implements IMetaDiffDAO {

    /**
     * {@inheritDoc}
     *
     * @param entityManager
     *            entityManager to be set
     */
    @PersistenceContext(unitName = "default")
    public void setEntityManager(EntityManager entityManager) {
        // Handing the container-managed EntityManager for unit "default" to the base class is what
        // lets the inherited calls below reach the database.
        super.setEntityManager(entityManager);
    }

    /**
     * {@inheritDoc}
     *
     * @return entityManager
     */
    public EntityManager getDAOEntityManager() {
        return this.getEntityManager();
    }

    /**
     * Each filter gets an "On" flag: "0" applies the filter, "1" skips it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<MetaDiff> getMetaDiffsList(Map<String, Object> searchObj) {
        // Every parameter of metaDiffDAO.getMetaDiffsList is bound on each call, skipped ones
        // included, because the query references all of them. The placeholders only fill that
        // slot. Example: searchObj {projectId: "p1"} binds projectIdOn "0" with "p1" and the other
        // eight flags as "1", returning every diff of p1. A null searchObj turns all nine filters
        // off.
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Only key presence is checked, so a key mapped to null still applies its filter and binds
        // null, which no row equals.
        if (searchObj != null && searchObj.containsKey("entityId")) {
            parameters.put("entityIdOn", "0");
            parameters.put("entityId", searchObj.get("entityId"));
        } else {
            parameters.put("entityIdOn", "1");
            parameters.put("entityId", "");
        }

        if (searchObj != null && searchObj.containsKey("entityName")) {
            parameters.put("entityNameOn", "0");
            parameters.put("entityName", searchObj.get("entityName"));
        } else {
            parameters.put("entityNameOn", "1");
            parameters.put("entityName", "");
        }

        if (searchObj != null && searchObj.containsKey("entityOwnerId")) {
            parameters.put("entityOwnerIdOn", "0");
            parameters.put("entityOwnerId", searchObj.get("entityOwnerId"));
        } else {
            parameters.put("entityOwnerIdOn", "1");
            parameters.put("entityOwnerId", "");
        }

        if (searchObj != null && searchObj.containsKey("entityOwnerName")) {
            parameters.put("entityOwnerNameOn", "0");
            parameters.put("entityOwnerName", searchObj.get("entityOwnerName"));
        } else {
            parameters.put("entityOwnerNameOn", "1");
            parameters.put("entityOwnerName", "");
        }

        if (searchObj != null && searchObj.containsKey("operation")) {
            parameters.put("operationOn", "0");
            parameters.put("operation", searchObj.get("operation"));
        } else {
            parameters.put("operationOn", "1");
            parameters.put("operation", "");
        }

        if (searchObj != null && searchObj.containsKey("fieldName")) {
            parameters.put("fieldNameOn", "0");
            parameters.put("fieldName", searchObj.get("fieldName"));
        } else {
            parameters.put("fieldNameOn", "1");
            parameters.put("fieldName", "");
        }

        if (searchObj != null && searchObj.containsKey("projectId")) {
            parameters.put("projectIdOn", "0");
            parameters.put("projectId", searchObj.get("projectId"));
        } else {
            parameters.put("projectIdOn", "1");
            parameters.put("projectId", "");
        }

        if (searchObj != null && searchObj.containsKey("auditId")) {
            parameters.put("auditIdOn", "0");
            // The entity's auditId is a Long, so the value is parsed from its toString: "42" and
            // 42 both bind 42L, a non-numeric string throws NumberFormatException, and a null
            // value throws NullPointerException.
            parameters.put("auditId", Long.parseLong(searchObj.get("auditId").toString()));
        } else {
            parameters.put("auditIdOn", "1");
            // 0L rather than "" keeps the placeholder the same type as the Long field it is
            // compared with.
            parameters.put("auditId", 0L);
        }
        if (searchObj != null && searchObj.containsKey("userId")) {
            parameters.put("userIdOn", "0");
            // A numeric user id is compared as text here, and a null value throws
            // NullPointerException.
            parameters.put("userId", searchObj.get("userId").toString());
        } else {
            parameters.put("userIdOn", "1");
            parameters.put("userId", "");
        }

        return this.findByNamedQuery("metaDiffDAO.getMetaDiffsList", parameters);
    }

    /**
     * A null or blank id means a new row. For example, id "  " is reset to null so the generator
     * assigns one on save, while id "17" goes to update. The argument itself is returned, not
     * update's result, and a null argument throws NullPointerException.
     */
    public MetaDiff saveMetaDiff(MetaDiff metaDiffTmp) {
        if (metaDiffTmp.getId() != null && StringUtils.isNotBlank(metaDiffTmp.getId())) {
            this.update(metaDiffTmp);
        } else {
            metaDiffTmp.setId(null);
            save(metaDiffTmp);
        }
        return metaDiffTmp;
    }

    @Override
    public List<MetaDiff> saveMetaDiffs(List<MetaDiff> metaDiffTmps) {
        // A null or empty list returns unchanged without touching the database. Otherwise elements
        // are saved in order, so an exception stops the loop after the earlier ones have been
        // handed on.
        if (!CollectionUtils.isEmpty(metaDiffTmps)) {
            for (MetaDiff diff : metaDiffTmps) {
                saveMetaDiff(diff);
            }
            return metaDiffTmps;
        } else {
            return metaDiffTmps;
        }
    }

    @Override
    public MetaDiff updateMetaDiff(MetaDiff metaDiff) {
        // Any exception is printed and becomes a null return, so callers detect failure by
        // checking for null.
        try {
            return this.update(metaDiff);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String deleteMetaDiffByIds(String[] ids) {
        // ids must not be null. They are copied into a List because the native query binds bdlist
        // as a collection for its in clause.
        List<String> bdList = new ArrayList<String>();
        for (int i = 0; i < ids.length; i++) {
            bdList.add(ids[i]);
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("bdlist", bdList);
        this.executeNamedQuery("metaDiffDAO.deleteByIds", parameters);
        // "success" is returned however many rows the delete removed.
        return "success";
    }

    @Override
    public MetaDiff getMetaDiffById(String id) throws FrameworkException {
        return this.get(id);
    }

    @Override
    public List<MetaDiff> getMetaDiffsListByUserAandOperation(Map<String, Object> searchObj) {
        // The map must hold userId and operation, which may be a collection for the in clause.
        // Results are sorted by operation.
        return this.findByNamedQuery("metaDiffDAO.getMetaDiffsListByUserAandOperation", searchObj);
    }

}
