/*
 * Runs native SQL through the injected SQL-support DAO: queries pass straight through, sequence
 * IDs come from a select on dual, and batch statements run one by one in a single Spring
 * transaction. The data source name is set by the constructors or setter, while the entity manager
 * and optional data source are injected by the container and exposed through accessors.
 */
package mda.excute.impl;

import framework.common.dao.extend.ISQLSupportDAO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import mda.exception.IllegalTransactionException;
import mda.exception.MdaRollbackException;
import mda.excute.ExcuteEngine;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ExcuteEngineImpl implements ExcuteEngine {

	private EntityManager entityManager;
	
	@Resource
	private ISQLSupportDAO sQLSupportDAO;
	
	private String dataSourceName; //若为默认数据源，请使设为"DEFAULT"
	
	/**
	 * Because injection is optional, this stays null when no bean qualified as dataSource exists,
	 * unless the setter supplies one.
	 */
	@Autowired(required = false)
    @Qualifier("dataSource")
	private DataSource mdaDataSource;
	
	//默认的操作引擎
	public ExcuteEngineImpl() {
		super();
		this.dataSourceName = "DEFAULT";
	}

	public ExcuteEngineImpl(String dataSourceName) {
		super();
		this.dataSourceName = dataSourceName;
	}


	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}


	@Override
	public Long getIDbySequence(String seqName) {
		StringBuilder sqlBuilder = new StringBuilder();
		// For a sequence named SEQ_A this builds select SEQ_A.nextVal as id from dual; the name is
		// spliced into the text, not bound as a parameter.
		sqlBuilder.append("select ").append(seqName).append(".nextVal as id from dual");
		List<Map<String, Object>> list = sQLSupportDAO.findMapListByNativeSQL(sqlBuilder.toString(), null);
        // The numeric column comes back as a Number (BigDecimal on Oracle, Long on MariaDB) and is
        // narrowed to long; with no row, 0 is returned instead of null.
        if (list.size() > 0) {
            return ((Number)list.get(0).get("id")).longValue();
        }
        return new Long(0L);
	}

	@Override
	public Long getLatestIncreasingID(String tableName) {
		return null;
	}

	@Override
	public List<Map<String, Object>> getListByNaviteSQL(String sql, Map<String, Object> parameters) {
		List<Map<String, Object>> list = sQLSupportDAO.findMapListByNativeSQL(sql, parameters);
		return list;
	}

	/**
	 * Rolling back for Exception, not just runtime errors, means any failing statement undoes
	 * every earlier statement of the same batch.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public int batchUpdateBySQL(List<String> sqlList) throws IllegalTransactionException, MdaRollbackException {
		// Each execution overwrites result, so the method returns the count of the last statement
		// only, and 0 for an empty list.
		int result = 0;
		for(String sql:sqlList){
			result = sQLSupportDAO.executeNativeSQL(sql, null);
		}
		return result;
	}

	public Boolean isJdbc = false; //是否为jdbc操作，默认为否
	
	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public DataSource getMdaDataSource() {
		return mdaDataSource;
	}

	public void setMdaDataSource(DataSource mdaDataSource) {
		this.mdaDataSource = mdaDataSource;
	}

}
