package design.metadata.datasource;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.alibaba.druid.pool.DruidDataSource;

import design.metadata.domain.DataSourceSet;
import mda.metadata.enums.DbType;

/** The source database that the data-source jobs connect to: another database in the same MariaDB, named after the program's one. */
final class SourceDb {

	private SourceDb() {
	}

	/** Creates the source database when missing and returns a structured (type "2") MySQL record pointing at it. */
	static DataSourceSet create(DruidDataSource app) {
		Matcher m = Pattern.compile("jdbc:mysql://([^:/]+):(\\d+)/([^?]+)").matcher(app.getUrl());
		if (!m.find()) {
			throw new IllegalStateException("not a MySQL URL: " + app.getUrl());
		}
		// The name goes into the DDL unquoted.
		String db = m.group(3).toLowerCase() + "_src";
		// A connection of its own: in a test transaction, DDL on the program's connection would commit it.
		new JdbcTemplate(new DriverManagerDataSource(app.getUrl(), app.getUsername(), app.getPassword()))
				.execute("create database if not exists " + db + " character set utf8mb4");
		DataSourceSet ds = new DataSourceSet();
		ds.setDataName("src");
		ds.setType(DataSourceSet.TYPE_STRUCTURED);
		ds.setDbType(DbType.MYSQL);
		ds.setIpAddress(m.group(1));
		ds.setPort(m.group(2));
		ds.setDbName(db);
		ds.setUserName(app.getUsername());
		ds.setPassword(app.getPassword());
		return ds;
	}

	/** Runs statements on the source through a connection of its own, so no test transaction takes part (DDL commits implicitly). */
	static void exec(DataSourceSet ds, String... sqls) {
		// The URL comes from the record itself, so statements reach the database the jobs would
		// connect to.
		JdbcTemplate jt = new JdbcTemplate(new DriverManagerDataSource(ds.getConnectUrl(), ds.getUserName(), ds.getPassword()));
		for (String sql : sqls) {
			jt.execute(sql);
		}
	}

	/** A fresh table name, so repeated runs on the same database don't meet. */
	static String table(String prefix) {
		// For example, prefix "t" gives "t_" plus the first 8 hex characters of a random UUID.
		return prefix + "_" + UUID.randomUUID().toString().substring(0, 8);
	}
}
