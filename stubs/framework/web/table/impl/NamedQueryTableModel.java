// Replaces a missing in-house framework class: a table model whose rows come from a named query run through a DAO.
package framework.web.table.impl;

import java.util.List;
import java.util.Map;

import framework.common.dao.IBaseDAO;
import framework.web.table.ITableModel;

public class NamedQueryTableModel implements ITableModel {

	private String namedQuery;

	private Map<String, Object> params;

	private IBaseDAO<?, ?> baseDAO;

	public NamedQueryTableModel(String namedQuery, Map<String, Object> params) {
		this.namedQuery = namedQuery;
		this.params = params;
	}

	public void setBaseDAO(IBaseDAO<?, ?> baseDAO) {
		this.baseDAO = baseDAO;
	}

	@Override
	public List<?> getRows() {
		return baseDAO.findByNamedQuery(namedQuery, params);
	}
}
