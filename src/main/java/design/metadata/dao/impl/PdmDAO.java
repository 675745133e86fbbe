/*
 * Runs DDL scripts over JDBC. One overload uses the connection details held in a DataSourceSet;
 * the other uses the jdbcTemplate bean from the application context. getSt separately opens a
 * statement from targetDataSource.properties. Both executeDDL overloads turn line breaks into
 * spaces and split the script on semicolons, then run the pieces in order.
 */
package design.metadata.dao.impl;

import design.ConstantsIdse;
import design.metadata.dao.IPdmDAO;
import design.metadata.domain.DataSourceSet;

import framework.common.dao.impl.AbstractBaseDAO;
import framework.common.tools.prop.PropertiesUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * PDM DAO接口实现
 */

@Repository
public class PdmDAO extends AbstractBaseDAO<Object, Long> implements
		IPdmDAO {
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	/**
	 * Reloads targetDataSource.properties for each of the driver, url, username and password keys.
	 * It returns a scroll-sensitive, read-only statement, or null after printing the error if any
	 * step fails.
	 */
	public Statement getSt() {
		Statement st = null;
		try {
			Class.forName(PropertiesUtils
					.getProperties(PropertiesUtils.class.getClassLoader(),
							"targetDataSource.properties").getProperty(
							"jdbc.driverClassName"));
			Connection con = DriverManager.getConnection(PropertiesUtils
					.getProperties(PropertiesUtils.class.getClassLoader(),
							"targetDataSource.properties").getProperty(
							"jdbc.url"), PropertiesUtils.getProperties(
					PropertiesUtils.class.getClassLoader(),
					"targetDataSource.properties").getProperty("jdbc.username"),
					PropertiesUtils.getProperties(
							PropertiesUtils.class.getClassLoader(),
							"targetDataSource.properties")
							.getProperty("jdbc.password"));

			st = con.createStatement(
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
            return  st;
		} catch (Exception e) {
			e.printStackTrace();
            return  st;
		}

	}

	@Override
	public void executeDDL(String ddl,DataSourceSet ds) throws SQLException, ClassNotFoundException {
		String sql=ddl;
		// For example, "CREATE TABLE a(\nid int);\nDROP TABLE b;" splits into "CREATE TABLE a( id
		// int)" and " DROP TABLE b". A trailing semicolon adds no empty piece, because split drops
		// trailing empty strings.
		sql = sql.replaceAll("\r", " ");
		sql = sql.replaceAll("\n", " ");
		PreparedStatement st = null;
		Connection con = null;
		// The driver class is loaded before connecting, so a bad driver name throws
		// ClassNotFoundException before any connection is opened.
		Class.forName(ds.getDriveName());
		con = DriverManager.getConnection(ds.getConnectUrl(),
				ds.getUserName(), ds.getPassword());

		String[] sqls = sql.split(";");
		try {
			for(String s:sqls){
				// Pieces run one at a time. The first failure propagates and stops the rest, while
				// earlier pieces stay executed.
				st = con.prepareStatement(s);
				try {
					st.execute();
				} finally {
					st.close();
				}
			}
		} finally {
			// Each statement is closed after it runs, and the connection is always closed.
			con.close();
		}
	}
	@Override
	public void executeDDL(String ddl) {
	    // The bean is fetched from ConstantsIdse.context on every call, so that context must be
	    // set before this method runs.
	    JdbcTemplate jdbcTemplate=(JdbcTemplate)ConstantsIdse.context.getBean("jdbcTemplate");
	    String sql=ddl;
        sql = sql.replaceAll("\r", " ");
        sql = sql.replaceAll("\n", " ");
        String[] sqls = sql.split(";");
        for(String s:sqls){
            // Exceptions from jdbcTemplate propagate unchecked and skip the remaining pieces.
            jdbcTemplate.execute(s);
        }
	}
}
