/*
 * Reads code table entries through the JPA base DAO. It provides lookup by id and a named query
 * for top-level lists. It also runs a child query whose flat result ListUtils rebuilds into a
 * parent/child tree.
 */
package design.metadata.dao.impl;

import design.metadata.dao.ICodeRefDAO;
import design.metadata.domain.CodeRef;
import design.util.ListUtils;

import framework.common.dao.impl.AbstractBaseDAO;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

/**
 * 代码表DAO接口实现
 */

@Repository
public class CodeRefDAO extends AbstractBaseDAO<CodeRef, Long> implements ICodeRefDAO {
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	/**
	 * Any exception from the base get is printed and turned into null, so callers get null when
	 * the lookup throws.
	 */
	public CodeRef getCodeRefById(Long codeRefId) {
		try {
			return super.get(codeRefId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<CodeRef> getCodeRefParentList(Map<String, Object> searchObj) {
		new HashMap<String, Object>();
		List<CodeRef> codeRefList = findByNamedQuery("getCodeRefParentList", searchObj);
		return codeRefList;
	}

	@SuppressWarnings("unchecked")
	public List<CodeRef> getCodeRefListByParent(Map<String, Object> searchObj) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// pid may arrive as any object and is parsed from its string form, so "12" becomes 12L.
		// Non-numeric text throws NumberFormatException. With no map or no pid key, parent id 0 is
		// queried.
		if (searchObj != null && searchObj.containsKey("pid")) {
			parameters.put("pid", Long.valueOf(searchObj.get("pid").toString()));

		} else {
			parameters.put("pid", 0L);
		}
		List<CodeRef> codeRefList = findByNamedQuery("getCodeRefListByParent", parameters);
		try {
			// The tree is built by reflection from the properties id, pid and children. Any
			// reflection failure is printed and the method returns null instead of a list.
			return ListUtils.sortListByParent(codeRefList, "id", "pid", "children");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

}
