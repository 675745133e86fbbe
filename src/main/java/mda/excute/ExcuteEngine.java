/*
 * Declares native-SQL access: parameterized queries returning rows as column maps, batch updates
 * that signal transaction failures, and ID retrieval by sequence or table.
 */
package mda.excute;

import java.util.List;
import java.util.Map;

import mda.exception.IllegalTransactionException;
import mda.exception.MdaRollbackException;

public interface ExcuteEngine{
	public List<Map<String, Object>> getListByNaviteSQL(String sql, Map<String, Object> parameters);
	public int batchUpdateBySQL(List<String> sqlList) throws IllegalTransactionException, MdaRollbackException;
	public Long getIDbySequence(String seqName);
	public Long getLatestIncreasingID(String tableName);
}
