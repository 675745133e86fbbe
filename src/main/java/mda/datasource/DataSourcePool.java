/*
 * Keeps named pools of MdaDataSource objects as stacks in the static DS_POOL map: callers pop one
 * with getDataSource and must push it back with recycleDataSource. Servlet init first builds the
 * DEFAULT pool from WEB-INF/classes/jdbc.properties, then borrows from it to read rows of type '2'
 * from dm_datasourceset. It builds one Oracle thin pool of POOL_SIZE entries for each such row.
 * dynamicLoadDataSource adds a single pool later by name, again using the DEFAULT pool for the
 * lookup.
 */
package mda.datasource;

import framework.common.tools.prop.PropertiesUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class DataSourcePool extends HttpServlet{

	/**
	 * Pool name to stack of idle data sources; getDataSource and recycleDataSource both look up
	 * here, so a data source's own name must equal its pool key.
	 */
	public static Map<String,Stack<MdaDataSource>> DS_POOL=new Hashtable<String,Stack<MdaDataSource>>();
	
	/**
	 * Size of every pool built from dm_datasourceset rows; the DEFAULT pool takes jdbc.poolSize
	 * instead.
	 */
	private static final int POOL_SIZE=10;
	public static final String DEFAULT_POOL="DEFAULT";
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// getRealPath("") gives the web app's directory on disk; for example C:\app becomes
		// C:\app/, then the regex turns each backslash into a slash, giving
		// C:/app/WEB-INF/classes/jdbc.properties.
		String contextPath=config.getServletContext().getRealPath("")+"/";		
		String jdbcPath=contextPath.replaceAll("\\\\", "/")+"WEB-INF/classes/jdbc.properties";
		Properties properties=PropertiesUtils.getProperties(jdbcPath);
		
		//默认数据源设置信息
		String dataSourceName=DEFAULT_POOL;
		String driverName=properties.getProperty("jdbc.driverClassName");
		String url=properties.getProperty("jdbc.url");		
		String userName=properties.getProperty("jdbc.username");
		String password=properties.getProperty("jdbc.password");
		// Integer.parseInt throws NumberFormatException when jdbc.poolSize is absent or not a
		// number, which aborts init.
		int poolSize=Integer.parseInt(properties.getProperty("jdbc.poolSize"));
		// The DEFAULT pool has to exist before the query below, because that query borrows from
		// it.
		loadDataSource(dataSourceName,driverName, url, userName, password,poolSize);
		
		//远程数据源设置信息		
		String sql="select dataname,drivename,username,password,ipaddress,port,dbname from dm_datasourceset where type = '2'"; 
		// If jdbc.poolSize was 0, no DEFAULT stack exists and getDataSource fails on the null
		// stack.
		MdaDataSource mdaDataSource=getDataSource();

    	SimpleJdbcTemplate simpleJdbcTemplate = new SimpleJdbcTemplate(mdaDataSource);
		List<Map<String,Object>> list=simpleJdbcTemplate.queryForList(sql, new Object[]{});
		recycleDataSource(mdaDataSource);
		
		for(Map<String,Object> row:list){
			// Upper-casing keeps the map key equal to each data source's own name, which
			// recycleDataSource and MdaTransaction both rely on.
			dataSourceName=((String)row.get("dataname")).toUpperCase();
			driverName=(String)row.get("drivename");
			// For example, ipaddress host, port 1521 and dbname orcl give
			// jdbc:oracle:thin:@host:1521:orcl; the port column must come back as a String for the
			// cast.
			url="jdbc:oracle:thin:@"+(String)row.get("ipaddress")+":"+(String)row.get("port")+":"+(String)row.get("dbname");
			userName=(String)row.get("username");
			password=(String)row.get("password");
			poolSize=POOL_SIZE;
			loadDataSource(dataSourceName,driverName, url, userName, password,poolSize);
		}
	} 
	/**
	 * Repeats init(ServletConfig) with a caller-supplied web-app path, which must end in a
	 * separator because WEB-INF is appended directly.
	 */
	public void init(String path) throws ServletException {
		String contextPath=path;		
		String jdbcPath=contextPath.replaceAll("\\\\", "/")+"WEB-INF/classes/jdbc.properties";
		Properties properties=PropertiesUtils.getProperties(jdbcPath);
		
		//默认数据源设置信息
		String dataSourceName=DEFAULT_POOL;
		String driverName=properties.getProperty("jdbc.driverClassName");
		String url=properties.getProperty("jdbc.url");		
		String userName=properties.getProperty("jdbc.username");
		String password=properties.getProperty("jdbc.password");
		int poolSize=Integer.parseInt(properties.getProperty("jdbc.poolSize"));
		loadDataSource(dataSourceName,driverName, url, userName, password,poolSize);
		
		//远程数据源设置信息		
		String sql="select dataname,drivename,username,password,ipaddress,port,dbname from dm_datasourceset where type = '2'"; 
		MdaDataSource mdaDataSource=getDataSource();

    	SimpleJdbcTemplate simpleJdbcTemplate = new SimpleJdbcTemplate(mdaDataSource);
		List<Map<String,Object>> list=simpleJdbcTemplate.queryForList(sql, new Object[]{});
		recycleDataSource(mdaDataSource);
		
		for(Map<String,Object> row:list){
			dataSourceName=((String)row.get("dataname")).toUpperCase();
			driverName=(String)row.get("drivename");
			url="jdbc:oracle:thin:@"+(String)row.get("ipaddress")+":"+(String)row.get("port")+":"+(String)row.get("dbname");
			userName=(String)row.get("username");
			password=(String)row.get("password");
			poolSize=POOL_SIZE;
			loadDataSource(dataSourceName,driverName, url, userName, password,poolSize);
		}
	}

	/**
	 * Builds poolSize separate instances and pushes each; loading an existing name adds to that
	 * stack, so loading it twice doubles it. With poolSize 0 or less, no stack is created.
	 */
	private static void loadDataSource(String dataSourceName,String driverName, String url, String userName,
			String password,int poolSize) {
		System.out.println("Init DataSource:" + dataSourceName);

		for (int j = 0; j < poolSize; j++) {
			MdaDataSource dataSource = new MdaDataSource(dataSourceName.toUpperCase(), driverName, url, userName,
					password);

			// The key is the name as passed while each instance gets the upper-cased name, so
			// callers pass upper-case names, as all shown callers do.
			if (!DS_POOL.containsKey(dataSourceName)) {
				Stack<MdaDataSource> list = new Stack<MdaDataSource>();
				list.add(dataSource);
				DS_POOL.put(dataSourceName, list);
			} else {
				Stack<MdaDataSource> list = DS_POOL.get(dataSourceName);
				list.add(dataSource);
			}
		}
		System.out.println("Init DataSource "+dataSourceName+" Complete");
	}
	
	public static MdaDataSource getDataSource(){
		return getDataSource(DEFAULT_POOL);
	}
	
	// 忙等直到池中有可用数据源
	public static MdaDataSource getDataSource(String dataSourceName){
		Stack<MdaDataSource> list=null;
		while(true){
			list=DS_POOL.get(dataSourceName);
			// Stack is a Vector whose add is synchronized on the stack itself, so this block and
			// recycleDataSource use the same lock.
			synchronized(list){
				if(!list.isEmpty()) return list.pop();
			}
		}
	}
	
	public static void recycleDataSource(MdaDataSource dataSource){
		// Returns the data source to the stack for its own name; nothing stops the same instance
		// from being pushed twice.
		Stack<MdaDataSource> list=DS_POOL.get(dataSource.getDataSourceName());
		list.add(dataSource);
	}
	
	public static void dynamicLoadDataSource(String dataSourceName){
		// Only loads when no pool exists under the upper-cased name.
		if(!DS_POOL.containsKey(dataSourceName.toUpperCase())){
			String sql="select dataname,drivename,username,password,ipaddress,port,dbname from dm_datasourceset where upper(dataname)=?";
			MdaDataSource mdaDataSource=getDataSource();

	    	SimpleJdbcTemplate simpleJdbcTemplate = new SimpleJdbcTemplate(mdaDataSource);
			List<Map<String,Object>> list;
			try{
				list=simpleJdbcTemplate.queryForList(sql, new Object[]{dataSourceName.toUpperCase()});
			}finally{
				// The borrowed DEFAULT data source goes back even when the query throws.
				recycleDataSource(mdaDataSource);
			}
			
			// No matching row loads nothing; several rows matching case-insensitively each add
			// POOL_SIZE entries to the same pool.
			for(Map<String,Object> row:list){
				String driverName=(String)row.get("drivename");
				String url="jdbc:oracle:thin:@"+(String)row.get("ipaddress")+":"+(String)row.get("port")+":"+(String)row.get("dbname");
				String userName=(String)row.get("username");
				String password=(String)row.get("password");
				int poolSize=POOL_SIZE;
				loadDataSource(dataSourceName.toUpperCase(),driverName, url, userName, password,poolSize);
			}
		}
		else{
			System.out.println("DataSource has loaded.");
		}
	}
	
	
}
