package mda.datasource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.util.StringUtils;

/**
 * A named JDBC data source kept in DataSourcePool; each getConnection opens a new connection
 * through DriverManager.
 */
public class MdaDataSource extends DriverManagerDataSource {

	private String dataSourceName;

	public MdaDataSource(String dataSourceName, String driverClassName, String url, String userName,
			String password) {
		super(url, userName, password);
		// JDBC 4 drivers register themselves, so a missing driver name is left to DriverManager.
		if (StringUtils.hasText(driverClassName)) {
			// Whitespace around a configured driver name would make the class lookup fail, hence
			// the trim.
			setDriverClassName(driverClassName.trim());
		}
		// Kept only as the pool key; the parent class never reads it.
		this.dataSourceName = dataSourceName;
	}

	/**
	 * The pool key this source is recycled under.
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}
}
