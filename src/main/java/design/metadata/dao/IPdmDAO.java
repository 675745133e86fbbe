/*
 * Declares two ways to run DDL text: against a given DataSourceSet's connection, or with no data
 * source.
 */
package design.metadata.dao;

import design.metadata.domain.DataSourceSet;

import framework.common.dao.IBaseDAO;

import java.sql.SQLException;

/**
 * PDM DAO接口
 */

public interface IPdmDAO extends IBaseDAO<Object, Long> {
		public void executeDDL(String ddl, DataSourceSet ds) throws SQLException, ClassNotFoundException;
		void executeDDL(String ddl);
}
