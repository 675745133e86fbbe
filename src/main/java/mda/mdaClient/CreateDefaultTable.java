/*
 * Builds an Oracle schema for one project on a target database. run() creates tablespaces over a
 * SYSDBA JDBC connection, then writes and runs Windows batch files that call sqlplus to create the
 * user and drop old tables. Further batch files run exp/imp to copy framework tables and
 * project-filtered metadata rows from the two source schemas. Next it reads the project's physical
 * models from the source, compares them with the target's data dictionary, and runs the resulting
 * create/alter script plus a view and LOB tables. Steps hand off through files in fileDirectory,
 * including empty marker files that fsutil creates. The shared conn and isSecond fields mean the
 * order in run() matters.
 */
package mda.mdaClient;

import design.metadata.domain.DataSourceSet;

import framework.common.exception.FrameworkException;
import framework.common.tools.prop.PropertiesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import mda.common.tools.StringUtil;
import mda.common.tools.UuidUtil;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;
import mda.metadata.enums.GenerationPolicy;
import mda.sqlUtils.PdmMetadata2SQL;
import mda.util.ListUtils;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 创建默认的表
 */
public class CreateDefaultTable {

	/**
	 * 源数据库信息
	 */
	private String sourceFrameworkUserName = "baseframeworktest1";   //业务框架源用户

	/**
	 * Like every credential here, this is written into a generated batch command line as
	 * user/password@host/sid.
	 */
	private String sourceFrameworkPassWord = "CHANGE_ME";   //业务框架源密码
    
	private String sourceFrameworkDatabase = "172.18.28.60";    //业务框架源数据库地址

	private String sourceFrameworkSid = "orcl"; //业务框架源SID
	
	private String sourceFrameworkPort = "1521";  //业务框架源端口
	

	
	/**
	 * Schema that holds the dm_* model tables: getPdm reads models from it, and exp commands
	 * export from it.
	 */
	private String sourceIdseUserName = "idse_ara";  //数据标准应用与资源开发源用户

	private String sourceIdsePassWord = "CHANGE_ME";  //数据标准应用与资源开发源密码

	private String sourceIdseDatabase = "172.18.28.60";    //数据标准应用与资源开发源数据库地址

	private String sourceIdseSid = "orcl"; //数据标准应用与资源开发源SID
	
	private String sourceIdsePort = "1521";  //数据标准应用与资源开发源端口

	
	
	/**
	 * 目标数据库信息
	 */
	private String targetUserName = "test";  //目标用户

	private String targetPassWord = "CHANGE_ME";  //目标密码

	/**
	 * Used both in JDBC URLs and in sqlplus/exp/imp connect strings of the form
	 * user/password@host/sid.
	 */
	private String targetDataBase = "172.18.98.39";    //目标数据库地址
	
	private String targetSid = "orcl"; //目标SID
	
	private String targetPort = "1521";  //目标端口

	/**
	 * Connects with internal_logon=sysdba in createTableSpace and getIsSescond, and runs as sysdba
	 * in createUser.bat.
	 */
	private String targetSysUserName = "sys";  //sys目标用户

	private String targetSysPassWord = "CHANGE_ME";  //sys密码

	/**
	 * Names both the tablespace created in createTableSpace and the new user's default tablespace
	 * and quota target.
	 */
	private String targetTableSpace = "USERS";  //表空间
	
	/**
	 * Only connDataBase and getComparePdmSql use this; createTableSpace, alterExtUser and
	 * getIsSescond load the Oracle driver by literal name.
	 */
	private String jdbcDriver = "oracle.jdbc.driver.OracleDriver";  //JDBC驱动（源库、目标库的JDBC连接）
	
	private String jdbcUrlFormat = "jdbc:oracle:thin:@%s:%s:%s";  //JDBC地址格式：地址、端口、SID
	

	
	/**
	 * 存放生成bat文件的文件夹
	 */
	private String fileDirectory = System.getProperty("user.dir") +"\\src\\main\\resources\\bat";  //存放生成bat的文件夹

	/**
	 * Goes into every exp query filter and dm_pdm lookup, and into the update in
	 * deleteProjectData.
	 */
	private String projectId = "1028";  //项目ID

	/**
	 * When null, getPdm picks the project's highest dm_pdm VERSION; otherwise it uses exactly this
	 * version.
	 */
	private String version = null;  //项目版本

	/**
	 * When true, getComparePdmSql runs a second comparison with each model's CDC table name. It is
	 * also copied to PdmMetadata2SQL in getSqlByPdm.
	 */
	public boolean iscdc = false;
	
	/**
	 * Each connect step replaces this, so methods that use conn work against whichever database
	 * was connected last.
	 */
	private Connection conn;  //连接Connection

	/**
	 * getIsSescond sets this from whether SECURITY_ACCOUNT already exists for the target user.
	 * createTable forces it to true before its recursive second pass, so the framework dump is
	 * exported and imported at most once per run.
	 */
	private boolean isSecond = false;  //是否为第二次建库

	/**
	 * When true, createTable skips both exports and only imports the mda.dmp already in
	 * fileDirectory, and createTableByIdse reruns its existing SQL file.
	 */
	private Boolean isSingle = false;  //是否单独建表

	/**
	 * Adds the bpm_* tables to both the drop list and the export list, so the two stay in step.
	 */
	private Boolean isBpm = false;  //是否启动bpm建表

	public Boolean getIsBpm() {
		return isBpm;
	}

	public void setIsBpm(Boolean isBpm) {
		this.isBpm = isBpm;
	}


	
	/**
	 * 生成表，分为创建表空间，创建用户，删除表，建用户，单独建业务表
	 * @throws SQLException 
	 */
	public void run() throws SQLException{		
		
		//添加表空间
		createTableSpace();
		
		//添加用户
		createUser();
		
		//删除表
		dropTables();
		
		//建业务表
		createTable();
		
		//根据配置页面生成表
		createTableWithIdse();
		
		//补充项目数据的项目ID
		deleteProjectData();
	}
	
	
	/**
	 * 创建表空间
	 * @throws SQLException
	 */
	public void createTableSpace() throws SQLException{
		
		// Drops the reference to any earlier connection before opening a new SYSDBA one.
		conn = null;		 
		//加载驱动
		try {     
			// A missing driver is only printed; getConnection then fails with SQLException.
			Class.forName("oracle.jdbc.driver.OracleDriver");  
		} catch (ClassNotFoundException e) {   
			e.printStackTrace();  
		}
		
		//驱动管理
		Properties info = new Properties();
		info.put("user", targetSysUserName);
		info.put("password", targetSysPassWord);
		// The Oracle thin driver's internal_logon property opens the session as SYSDBA, which
		// creating tablespaces and reading dba_tablespaces needs.
		info.put("internal_logon", "sysdba");
		conn = DriverManager.getConnection("jdbc:oracle:thin:@" + targetDataBase + ":" + targetPort  + ":"  + targetSid, info);
		// Matches the name as given, lowercased and uppercased, because the caller may not pass it
		// in the case Oracle stored it. The query yields a single count row.
		PreparedStatement ps = conn.prepareStatement("select count(*) count from dba_tablespaces t where t.tablespace_name = ? or t.tablespace_name = ? or t.tablespace_name = ?"); //判断表空间是否存在
		ps.setString(1, targetTableSpace);
		ps.setString(2, targetTableSpace.toLowerCase());
		ps.setString(3, targetTableSpace.toUpperCase());
		ResultSet rs = ps.executeQuery();
		
		//获取路径信息
		String datafile = PropertiesUtils.getProperties(PropertiesUtils.class.getClassLoader(), "path.properties").getProperty("datafilepath");
		String realFile = "";
		// The datafile clause is kept as text and spliced into the create statement below.
		if(StringUtils.isNotEmpty(datafile)){
			// The property is a plain prefix, so it must end with a separator. For example,
			// D:\oradata\ with USERS gives datafile 'D:\oradata\USERS.dbf'.
			realFile = "datafile '" + datafile +  targetTableSpace + ".dbf'   ";
		}else{
			// Without datafilepath, the file goes at the root of the database server's current
			// drive.
			realFile = "datafile '\\" + targetTableSpace + ".dbf'   ";
		}
		// For one fixed host, a fixed local folder replaces the path chosen above.
		if (targetDataBase.equals("172.18.28.60")) {//生成创建表空间语句 本地路径固定
			realFile = "datafile 'e:\\DATAFILE\\" + targetTableSpace + ".dbf'   ";
		}

		//创建默认表空间
		String sql2 = "create tablespace framework nologging                                                                datafile '\\framework2.dbf'size 32m                                                                 autoextend on                                                            next 32m maxsize 2048m                                                   extent management local   ";
		// Creates the fixed framework tablespace. Any failure, such as the tablespace already
		// existing, is caught and printed so the run continues.
		PreparedStatement ps3 = conn.prepareStatement(sql2);
		ResultSet rs3 = null;
		try {
			rs3 = ps3.executeQuery();
			ps3.close();
			rs3.close();
		} catch (Exception e) {
			if (ps3 != null) {
				ps3.close();
			}
			if (rs3 != null) {
				rs3.close();
			}
			e.printStackTrace();
		}

		// The count row is compared as text: "0" leads to the create below, and "1" means the
		// tablespace exists.
		while(rs.next()){  //若不存在则建表空间
			if(!rs.getString("count").equals("1")){				
				// Leaves the datafile to grow 32 MB at a time up to 2048 MB.
				String sql = "create tablespace " + targetTableSpace + " "+ 
						     "nologging                                                                "+ 
						     realFile+
						     "size 32m                                                                 "+
						     "autoextend on                                                            "+
						     "next 32m maxsize 2048m                                                   "+
						     "extent management local                                                 ";
				
				PreparedStatement ps2 = conn.prepareStatement(sql);
				ResultSet rs2 = ps2.executeQuery();
				ps2.close();
				rs2.close();
			    
			}
		}
		
		ps.close();  
	    rs.close();
		//创建IDSE表空间
	    String sql3 = "create tablespace IDSE nologging                                                                datafile '\\IDSE2.dbf'size 32m                                                                 autoextend on                                                            next 32m maxsize 2048m                                                   extent management local   ";
		// Creates the fixed IDSE tablespace. As with framework, errors are caught and printed
		// rather than stopping run().
		PreparedStatement ps4 = conn.prepareStatement(sql3);
		ResultSet rs4 = null;
		try {
			rs4 = ps4.executeQuery();
			ps4.close();
			rs4.close();
		} catch (Exception e) {
			if (ps4 != null) {
				ps4.close();
			}
			if (rs4 != null) {
				rs4.close();
			}
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 创建用户
	 * @throws SQLException
	 */
	public void createUser() throws SQLException{
		
		// Must come first: it sets isSecond, which createTable reads later to decide whether to
		// import the framework dump.
		getIsSescond();
		
		//建用户bat文件的路径
		String createUserBat = fileDirectory + "\\createUser.bat";
		//建用户bat文件语句
		String createUser = "@echo off "+ "\r\n" + "sqlplus " + targetSysUserName + "/" + targetSysPassWord + "@" + targetDataBase + "/" + targetSid + " as sysdba @" + 
		             fileDirectory + "\\createUser.sql " + "\r\n" + " " +
		             "fsutil file createnew "+fileDirectory+"\\createUserFinish.txt 0";
		// The batch runs sqlplus as sysdba with createUser.sql and then creates the empty marker
		// createUserFinish.txt. dropTables waits for that marker.
		createNewFile(createUserBat, createUser);
		
		//建用户sql文件的路径
		String createUserSql = fileDirectory + "\\createUser.sql";
		//建用户sql文件语句，并且给用户加权限
		createUser = "create user " + targetUserName + " identified by " + "\"" + targetPassWord + "\""
				+ " default tablespace " +targetTableSpace + " temporary tablespace TEMP profile DEFAULT; ";
		// The grants go into the SQL file that the batch runs, so they apply in the same sqlplus
		// session as the create user.
		createUser  += "\r\n" + "grant select on SYS.DBA_2PC_PENDING to " + targetUserName + "; ";
		createUser  += "\r\n" + "grant select on SYS.DBA_PENDING_TRANSACTIONS to " + targetUserName + "; ";
		createUser  += "\r\n" + "grant execute on SYS.DBMS_SYSTEM to " + targetUserName + "; ";
		createUser  += "\r\n" + "grant select on SYS.PENDING_TRANS$ to " + targetUserName + "; ";
		createUser  += "\r\n" + "grant connect to " + targetUserName + "; ";
		// The DBA role lets the new user run alter user and revoke in alterExtUser, and drop or
		// create tables in later scripts.
		createUser  += "\r\n" + "grant dba to " + targetUserName + "; ";
		createUser  += "\r\n" + "grant resource to " + targetUserName + "; ";
		createUser  += "\r\n" + "grant create any view to "  + targetUserName + "; ";
		createUser  += "\r\n" + "grant create materialized view to "  + targetUserName + "; ";
		createUser  += "\r\n" + "grant unlimited tablespace to "  + targetUserName + "; ";//配额
		createUser  += "\r\n" + "grant select any dictionary to "  + targetUserName + "; ";
		// Ends sqlplus so the batch moves on to fsutil; without it, sqlplus would wait for input.
		createUser  += "\r\n" + " exit; ";
		
		//创建sql文件
		createNewFile(createUserSql, createUser);
		// runBat reads the batch's output to its end and then waits, so the user exists before
		// alterExtUser logs in as that user.
		runBat(createUserBat);
		// Runs after the batch because it connects as the newly created user.
		alterExtUser();
		
		
	}
	public void alterExtUser() throws SQLException {
		// Replaces the SYSDBA connection from getIsSescond with one for the target user.
		conn = null;
		// 加载驱动
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// 驱动管理
		Properties info = new Properties();
		// Logs in as the target user itself; its DBA role, granted in createUser.sql, lets it
		// alter its own settings.
		info.put("user", targetUserName); // 用户名
		info.put("password", targetPassWord);

		// The URL uses the same host:port:SID pattern as jdbcUrlFormat.
		conn = DriverManager.getConnection("jdbc:oracle:thin:@" + targetDataBase + ":" + targetPort + ":" + targetSid,
				info);
		//设置默认表空间
		PreparedStatement ps = conn.prepareStatement(
				"alter user " +targetUserName +"  " + "default tablespace " + targetTableSpace);
		ResultSet rs = ps.executeQuery();
		ps.close();
		rs.close();
		//取消无限制配额
		ps = conn.prepareStatement("revoke UNLIMITED TABLESPACE from " + targetUserName);
		// The UNLIMITED TABLESPACE privilege overrides quotas. The next steps revoke it, set quota
		// 0 on USERS and unlimited quota on the target tablespace, then grant it again.
		rs = ps.executeQuery();
		ps.close();
		rs.close();
		// The tablespace name users is fixed here, not taken from targetTableSpace.
		ps = conn.prepareStatement("alter user " + targetUserName + " quota 0 on users");
		rs = ps.executeQuery();
		ps.close();
		rs.close();
		ps = conn.prepareStatement("alter user " + targetUserName + " quota unlimited on " + targetTableSpace);
		rs = ps.executeQuery();
		ps.close();
		rs.close();
		// After this step the user again holds UNLIMITED TABLESPACE, as it did after
		// createUser.sql.
		ps = conn.prepareStatement("grant unlimited tablespace to " + targetUserName);
		rs = ps.executeQuery();
		ps.close();
		rs.close();

	}
	
	/**
	 * Called from run() after createUser, and again from createTable's first pass. Before each
	 * call the createUserFinish.txt marker must exist or be about to appear.
	 */
	public void dropTables(){
		
		String fileName = fileDirectory+"\\createUserFinish.txt";
		File myFile;
		// Spins without sleeping until the createUser batch has created its marker. If the marker
		// never appears, this loop never ends.
		while(true){//轮询监控，直到刚才创建用户的bat执行完毕才会跳出循环
			myFile = new File(fileName);
			if(myFile.exists()){
				// Deletes the marker so the next wait starts clean; createTable recreates it by
				// hand before its second call here.
				myFile.delete();
				break;
			}
		}
		
		String fileDirectoryAndName = fileDirectory + "\\dropTable.bat";
		// Runs dropTable.sql as the target user, then creates dropTablesFinish.txt, which
		// createTable clears.
		String dropTablesBat = "@echo off "+ "\r\n" + "sqlplus " + targetUserName + "/" + targetPassWord + "@" + targetDataBase + "/" + targetSid + " @" + 
		             fileDirectory + "\\dropTable.sql" + "\r\n" + " " +
		             "fsutil file createnew "+fileDirectory+"\\dropTablesFinish.txt 0";
		createNewFile(fileDirectoryAndName, dropTablesBat);

		//删除旧表的sql文件
		String dropTableDirectory = fileDirectory + "\\dropTable.sql";
		// Starts empty; each statement below is prefixed with a CRLF.
		String dorpTables = "";
		//生成删除表语句，包括各个系统模块各个表
		dorpTables += "\r\n" + "drop table dm_ver_audit ;";
		dorpTables += "\r\n" + "drop table dm_subject ;";
		dorpTables += "\r\n" + "drop table dm_servicecategory ;";
		dorpTables += "\r\n" + "drop table dm_serviceconfig ;";
		dorpTables += "\r\n" + "drop table dm_serviceparams ;";
		dorpTables += "\r\n" + "drop table dm_dv_expression_node ;";
		dorpTables += "\r\n" + "drop table dm_jdm ;";		
		dorpTables += "\r\n" + "drop table dm_ldm ;";
		dorpTables += "\r\n" + "drop table dm_ldm_metadata ;";
		dorpTables += "\r\n" + "drop table dm_ldm_pdm_association ;";
		dorpTables += "\r\n" + "drop table dm_ldm_pdm_prop_association ;";
		dorpTables += "\r\n" + "drop table dm_ldm_property ;";
		dorpTables += "\r\n" + "drop table dm_metadata ;";
		dorpTables += "\r\n" + "drop table dm_metadata_pro ;";
		dorpTables += "\r\n" + "drop table dm_metadata_pro_rela ;";
		dorpTables += "\r\n" + "drop table dm_metadata_rela ;";
		dorpTables += "\r\n" + "drop table dm_pdm ;";
		dorpTables += "\r\n" + "drop table dm_pdm_constraint; ";
		dorpTables += "\r\n" + "drop table dm_pdm_property ;";
		dorpTables += "\r\n" + "drop table dm_pdm_property_alias ;";
		dorpTables += "\r\n" + "drop table dm_pdm_vdm ;";		
		dorpTables += "\r\n" + "drop table dm_vdm ;";
		dorpTables += "\r\n" + "drop table dm_vdm_property ;";
		dorpTables += "\r\n" + "drop table dm_pdm_index ;";
		dorpTables += "\r\n" + "drop table pub_code ;";
		dorpTables += "\r\n" + "drop table code_ref_code ;";
		dorpTables += "\r\n" + "drop table code_type ;";
		// Included only when isBpm is set, matching the bpm_* tables that createTable exports.
		if(isBpm){
			dorpTables += "\r\n" + "drop table bpm_hi_activity_event ;";
			dorpTables += "\r\n" + "drop table bpm_hi_message ;";
			dorpTables += "\r\n" + "drop table bpm_hi_processinstance ;";
			dorpTables += "\r\n" + "drop table bpm_hi_task ;";
			dorpTables += "\r\n" + "drop table bpm_re_activity ;";
			dorpTables += "\r\n" + "drop table bpm_re_businessbinder ;";
			dorpTables += "\r\n" + "drop table bpm_re_businessdefinition ;";
			dorpTables += "\r\n" + "drop table bpm_re_processdefinition ;";
			dorpTables += "\r\n" + "drop table bpm_re_tasklistener ;";
			dorpTables += "\r\n" + "drop table bpm_re_transition ;";
			dorpTables += "\r\n" + "drop table bpm_ru_execution ;";
			dorpTables += "\r\n" + "drop table bpm_ru_identitylink ;";
			dorpTables += "\r\n" + "drop table bpm_ru_message ;";
			dorpTables += "\r\n" + "drop table bpm_ru_task ;";
			dorpTables += "\r\n" + "drop table bpm_ru_variable ;";
		}
		// The r_* tables are dropped on every call and re-exported by createTable on every pass
		// that is not isSingle.
		dorpTables += "\r\n" + "drop table r_cluster ;";
		dorpTables += "\r\n" + "drop table r_cluster_slave ;";
		dorpTables += "\r\n" + "drop table r_condition ;";
		dorpTables += "\r\n" + "drop table r_database ;";
		dorpTables += "\r\n" + "drop table r_database_attribute ;";
		dorpTables += "\r\n" + "drop table r_database_contype ;";
		dorpTables += "\r\n" + "drop table r_database_type ;";
		dorpTables += "\r\n" + "drop table r_dependency ;";
		dorpTables += "\r\n" + "drop table r_directory ;";
		dorpTables += "\r\n" + "drop table r_job ;";
		dorpTables += "\r\n" + "drop table r_jobentry ;";
		dorpTables += "\r\n" + "drop table r_jobentry_attribute ;";	
		dorpTables += "\r\n" + "drop table r_jobentry_copy ;";
		dorpTables += "\r\n" + "drop table r_jobentry_database ;";
		dorpTables += "\r\n" + "drop table r_jobentry_type ;";		
		dorpTables += "\r\n" + "drop table r_job_attribute ;";
		dorpTables += "\r\n" + "drop table r_job_hop ;";
		dorpTables += "\r\n" + "drop table r_job_lock ;";
		dorpTables += "\r\n" + "drop table r_job_note ;";
		dorpTables += "\r\n" + "drop table r_log ;";
		dorpTables += "\r\n" + "drop table r_loglevel ;";
		dorpTables += "\r\n" + "drop table r_note ;";
		dorpTables += "\r\n" + "drop table r_partition ;";
		dorpTables += "\r\n" + "drop table r_partition_schema ;";
		dorpTables += "\r\n" + "drop table r_repository_log ;";
		dorpTables += "\r\n" + "drop table r_slave ;";
		dorpTables += "\r\n" + "drop table r_step ;";		
		dorpTables += "\r\n" + "drop table r_step_attribute ;";
		dorpTables += "\r\n" + "drop table r_step_database ;";
		dorpTables += "\r\n" + "drop table r_step_type ;";
		dorpTables += "\r\n" + "drop table r_transformation ;";
		dorpTables += "\r\n" + "drop table r_trans_attribute ;";
		dorpTables += "\r\n" + "drop table r_trans_cluster ;";
		dorpTables += "\r\n" + "drop table r_trans_hop ;";
		dorpTables += "\r\n" + "drop table r_trans_lock ;";
		dorpTables += "\r\n" + "drop table r_trans_note ;";
		dorpTables += "\r\n" + "drop table r_trans_partition_schema ;";
		dorpTables += "\r\n" + "drop table r_trans_slave ;";
		dorpTables += "\r\n" + "drop table r_trans_step_condition ;";
		dorpTables += "\r\n" + "drop table r_user ;";
		dorpTables += "\r\n" + "drop table r_value ;";
		dorpTables += "\r\n" + "drop table r_version ;";
		// From here on, the list also drops the t_* and idse_* tables and the remaining dm_ldm_*
		// tables.
		dorpTables += "\r\n" + "drop table dm_ldm_step ;";
		dorpTables += "\r\n" + "drop table dm_ldm_step_pro ;";
		dorpTables += "\r\n" + "drop table idse_meta_subject ;";
		dorpTables += "\r\n" + "drop table idse_servicecategory ;";
		dorpTables += "\r\n" + "drop table idse_serviceconfig ;";
		dorpTables += "\r\n" + "drop table idse_serviceparams ;";
		dorpTables += "\r\n" + "drop table t_expression_node ;";
		dorpTables += "\r\n" + "drop table t_jdm ;";		
		dorpTables += "\r\n" + "drop table t_ldm ;";
		dorpTables += "\r\n" + "drop table t_ldm_metadata ;";
		dorpTables += "\r\n" + "drop table t_ldm_pdm_association ;";
		dorpTables += "\r\n" + "drop table t_ldm_pdm_property_association ;";
		dorpTables += "\r\n" + "drop table t_ldm_property ;";
		dorpTables += "\r\n" + "drop table t_metadata ;";
		dorpTables += "\r\n" + "drop table t_metadata_pro ;";
		dorpTables += "\r\n" + "drop table t_metadata_pro_rela ;";
		dorpTables += "\r\n" + "drop table t_metadata_rela ;";
		dorpTables += "\r\n" + "drop table t_pdm ;";
		dorpTables += "\r\n" + "drop table t_pdm_constraint; ";
		dorpTables += "\r\n" + "drop table t_pdm_property ;";
		dorpTables += "\r\n" + "drop table t_pdm_property_alias ;";
		dorpTables += "\r\n" + "drop table t_pdm_vdm ;";		
		dorpTables += "\r\n" + "drop table t_vdm ;";
		dorpTables += "\r\n" + "drop table t_vdm_property ;";
		dorpTables += "\r\n" + "drop table t_pdm_index ;";
		dorpTables += "\r\n" + "drop table idse_audit ;";
		dorpTables += "\r\n" + "drop table dm_ldm_trigger_source ;";
		dorpTables += "\r\n" + "drop table dm_ldm_trans ;";		
		dorpTables += "\r\n" + "drop table dm_ldm_analysis_method ;";
		dorpTables += "\r\n" + "drop table dm_ldm_trans_params ;";
		dorpTables += "\r\n" + "drop table dm_ldm_analysis_params ;";
		dorpTables += "\r\n" + "drop table dm_ldm_fieldmap ;";
		dorpTables += "\r\n" + "drop table dm_ldm_trans_directory ;";
		dorpTables += "\r\n" + "drop table dm_datasourceset  ;";

		// Without this exit, sqlplus would stay open and the batch would never reach fsutil.
		dorpTables += "\r\n" + "exit;";
		//生成删除旧表的sql文件并执行bat
		
		createNewFile(dropTableDirectory, dorpTables);
		// runBat blocks until the batch exits, so the drop script has finished before createTable
		// starts.
		runBat(fileDirectoryAndName);
				
	}
	
	/**
	 * Unions CODE_TYPE rows, whose type is null, with enabled PUB_CODE rows whose parent is '1',
	 * whose type is 1. rownum numbers the combined rows as num. The trailing semicolon ends the
	 * statement inside the sqlplus script it is appended to.
	 */
	public String createView = "create or replace view code_type_ref as "+
			"select xx.*, "+
			"rownum as num "+
			"from ( "+
			"select   "+
			"t.id, "+
			"t.name, "+
			"t.remark, "+
			("''"+ " as ORDER_NO, ")+
			"null as type, "+
			"null as CODE_VALUE, "+
			"null as UP_ID  "+
			"from CODE_TYPE t "+
			"union all "+
			"select s.id, "+
			"s.name, "+
			"s.remark, "+
			("''"+ " as ORDER_NO, ")+
			"1 as type, "+
			"null as CODE_VALUE, "+
			"null as UP_ID "+
			"from PUB_CODE s "+
			"where s.parent ="+("'1'")+" "+
			"and s.enabled='1' "+
			")xx;";
	public String dm_pdm_property_aliasversion;
	public String dm_metadata_pro_relaversion;

	public String dm_ldm_propertyversion;
	public String dm_pdm_propertyversion;
	public String dm_vdm_propertyversion;
	public String dm_metadata_proversion;
	/**
	 * Compared with dm_ver_audit.status when choosing the latest type '7' metadata version in
	 * every filtered export.
	 */
	public String isdev = "2";
	/**
	 * 从数据标准应用源库导出项目相关的表数据，并导入目标库
	 */
	public void createMdaTable(){

		// Each of the ten steps below builds one exp command into fileContent and hands it to
		// createMdaTableDeal, which appends the matching imp and runs both.
		String fileContent = "";
		// The index names the dump file mda<index>.dmp and the batch file createTable<index>.bat,
		// so each step has its own pair of files.
		String index = "1";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_ldm_pdm_association"+
					    ",dm_metadata_rela,"+
					    "DM_LDM,DM_METADATA"+
						")";
		// The Java escape \\\" writes \" into the batch file, so the double quotes around the
		// where clause reach exp's query parameter.
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'\\\"";

		// Exports and imports the four tables whose rows carry F_PROJECTID equal to projectId.
		createMdaTableDeal(fileContent, index);
		// Picks alias rows whose VDM property belongs to the project's latest type '7' version
		// with status isdev. This filter does not check F_PROJECTID.
		String query = "  f_vdm_property  in "+
			"(select v.f_id from dm_vdm_property v where v.f_version =(SELECT MAX(fi.metadataversion) FROM dm_ver_audit fi WHERE fi.type= '7' and fi.status='"+isdev+"' and  fi.projectId ='"+projectId+"'))";
		
		fileContent = "";
		index = "2";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_pdm_property_alias"+
						")";
		fileContent += " query=\\\" where "+query+"\\\"";

		createMdaTableDeal(fileContent, index);
		// Cleared because the dm_metadata_pro_rela export filters on the project ID alone.
		query  ="";
		fileContent = "";
		index = "3";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_metadata_pro_rela"+
						")";
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'" + query + "\\\"";
		
		createMdaTableDeal(fileContent, index);
		// Chains from the latest-version VDM properties through alias rows to PDM properties, then
		// through dm_ldm_pdm_prop_association to LDM property IDs.
		query  =" and f_id in ( select pl.F_LDM_PROPERTY from dm_ldm_pdm_prop_association pl where  pl.F_PDM_PROPERTY in "+
		"(select s.F_PDM_PROPERTY from dm_pdm_property_alias s where  s.f_vdm_property  in "+
		"(select v.f_id from dm_vdm_property v where v.f_version =(SELECT MAX(fi.metadataversion) FROM dm_ver_audit fi WHERE fi.type= '7' and fi.status='"+isdev+"' and  fi.projectId ='"+projectId+"'))))";
		fileContent = "";
		index = "4";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_ldm_property"+
						")";
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'" + query + "\\\"";
		
		createMdaTableDeal(fileContent, index);
		
		// Keeps PDM properties that an alias row ties to a latest-version VDM property.
		query = " and f_id in (select s.F_PDM_PROPERTY from dm_pdm_property_alias s where  s.f_vdm_property  in "+
				"(select v.f_id from dm_vdm_property v where v.f_version =(SELECT MAX(fi.metadataversion) FROM dm_ver_audit fi WHERE fi.type= '7' and fi.status='"+isdev+"' and  fi.projectId ='"+projectId+"')))";
		fileContent = "";
		index = "5";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_pdm_property"+
						")";
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'" + query + "\\\"";
		
		createMdaTableDeal(fileContent, index);
		// Keeps VDM properties whose F_VERSION equals the project's latest type '7' version.
		query = " and F_VERSION =(SELECT MAX(fi.metadataversion) FROM dm_ver_audit fi WHERE fi.type= '7' and fi.status='"+isdev+"' and  fi.projectId ='"+projectId+"')";
		fileContent = "";
		index = "6";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_vdm_property"+
						")";
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'" + query + "\\\"";
		
		createMdaTableDeal(fileContent, index);
		// Cleared so the dm_metadata_pro export filters on the project ID alone.
		query = "";  
		fileContent = "";
		index = "7";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_metadata_pro"+
						")";
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'" + query + "\\\"";
		
		createMdaTableDeal(fileContent, index);
		// Keeps associations whose PDM property appears in a latest-version alias row, the same
		// set that the dm_pdm_property export uses.
		query = " and F_PDM_PROPERTY in (select s.F_PDM_PROPERTY from dm_pdm_property_alias s where  s.f_vdm_property  in "+
				"(select v.f_id from dm_vdm_property v where v.f_version =(SELECT MAX(fi.metadataversion) FROM dm_ver_audit fi WHERE fi.type= '7' and fi.status='"+isdev+"' and  fi.projectId ='"+projectId+"')))";
		
		fileContent = "";
		index = "8";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_ldm_pdm_prop_association"+
						")";
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'" + query + "\\\"";
		
		createMdaTableDeal(fileContent, index);
		// Keeps VDM rows of the latest version; the dm_pdm filter below relies on the same version
		// rule.
		query = " and F_VERSION =(SELECT MAX(fi.metadataversion) FROM dm_ver_audit fi WHERE fi.type= '7' and fi.status='"+isdev+"' and  fi.projectId ='"+projectId+"')";
		fileContent = "";
		index = "9";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_vdm"+
						")";
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'" + query + "\\\"";
		
		createMdaTableDeal(fileContent, index);
		// Keeps PDM rows that dm_pdm_vdm links to a latest-version VDM row.
		query = " and f_id in (select s.F_PDM_ID from dm_pdm_vdm s where  s.F_VDM_ID  in " + 
				"(select v.f_id from dm_vdm v where v.f_version =(SELECT MAX(fi.metadataversion) FROM dm_ver_audit fi WHERE fi.type= '7' and fi.status='"+isdev+"' and  fi.projectId ='"+projectId+"')))";
		


		fileContent = "";
		index = "10";
		//生成导出命令，query为导出数据的过滤条件
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						" exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " +fileDirectory + "\\mda" + index + ".dmp tables=("+
						"dm_pdm"+
						")";
		fileContent += " query=\\\" where F_PROJECTID='"+projectId+"'" + query + "\\\"";
		
		// Each step runs to the end of its batch before the next step's batch is written.
		createMdaTableDeal(fileContent, index);  
		
	}
	
	
	
	/**
	 * 追加dmp导入命令，生成并执行bat文件
	 * @param fileContent
	 * @param index
	 */
	public void createMdaTableDeal(String fileContent, String index){
		// One batch file per index, so a step does not overwrite the batch of an earlier step.
		String fileDirectoryAndName = fileDirectory + "\\createTable" + index + ".bat";
		// Prints the batch path to standard output for each step.
		System.out.println(fileDirectoryAndName);
		// Imports the dump that the exp above wrote. IGNORE=Y makes imp load rows into tables that
		// already exist, and fromuser/touser moves the source schema's objects to the target user.
		fileContent +=  "\r\n" +
						"@echo off "+ "\r\n" + 
						"imp "+targetUserName+"/"+targetPassWord+"@"+targetDataBase+"/"+targetSid+" file = " +fileDirectory + "\\mda" + index + ".dmp IGNORE=Y fromuser="+sourceIdseUserName+" touser="+targetUserName;
		// Creates the createTableFinish.txt marker when the import ends; createTable's batch
		// creates the same marker.
		fileContent +=  "\r\n" + " fsutil file createnew "+fileDirectory+"\\createTableFinish.txt 0";
		
		createNewFile(fileDirectoryAndName, fileContent);
		
		// runBat2 waits for the batch to exit before returning.
		runBat2(fileDirectoryAndName);
	}
	
    
	
	/**
	 * 建表
	 */
	public void createTable(){
		// Clears the marker left by the dropTables batch.
		String fileName = fileDirectory+"\\dropTablesFinish.txt";
    	File myFile;
		// Deletes the marker until it is gone; this loop does not wait for the marker to appear.
		// It relies on runBat having waited for the drop batch.
		while(true){//删除删表完成的标记文件
			myFile = new File(fileName);
			if(!myFile.exists()){
				break;
			}
			myFile.delete();
		}
		// The same createTable.bat is rewritten on each pass.
		String fileDirectoryAndName = fileDirectory + "\\createTable.bat";
		System.out.println(fileDirectoryAndName);
		String fileContent = "";
		
		if (!isSingle) {
			// On the first build only, exports the whole framework source schema to
			// baseframeworktest1.dmp.
			if (!isSecond) {
				fileContent = "\r\n @echo off \r\n"
						+ " exp " + sourceFrameworkUserName + "/" + sourceFrameworkPassWord + "@"
								+ sourceFrameworkDatabase + "/" + sourceFrameworkSid + " file = "
						+ fileDirectory + "\\baseframeworktest1.dmp "; // 导出业务框架数据
				
			}

			// Exports a fixed set of idse source tables, without filters, into mda.dmp; the
			// project-filtered tables follow in createMdaTable.
			fileContent += "\r\n" + "@echo off "+ "\r\n" + " exp "+sourceIdseUserName+"/"+sourceIdsePassWord+"@"+sourceIdseDatabase+"/"+sourceIdseSid+" file = " + fileDirectory + "\\mda"+".dmp tables=("+
										"dm_dv_expression_node, dm_jdm, dm_ldm_metadata,dm_subject,dm_ver_audit, " +
										"dm_pdm_constraint, " +
										"dm_pdm_vdm,dm_pdm_index,dm_servicecategory,dm_serviceconfig,dm_serviceparams," +
										"pub_code,code_ref_code,code_type,";
			// bpm_* tables join the export only when isBpm is set, matching dropTables.
			if(isBpm){
				fileContent += "bpm_hi_activity_event,bpm_hi_message,bpm_hi_processinstance,bpm_hi_task,bpm_re_activity,bpm_re_businessbinder,bpm_re_businessdefinition,";
				fileContent += "bpm_re_processdefinition,bpm_re_tasklistener,bpm_re_transition,bpm_ru_execution,bpm_ru_identitylink,bpm_ru_message,bpm_ru_task,bpm_ru_variable,";	
			}
										
										
										fileContent += 	"r_cluster,r_cluster_slave,r_condition,r_database,r_database_attribute,r_database_contype,r_database_type,r_dependency,r_directory,r_job,"+
										"r_jobentry,r_jobentry_attribute,r_jobentry_copy,r_jobentry_database,r_jobentry_type,r_job_attribute,r_job_hop,r_job_lock,"+
										"r_job_note,r_log,r_loglevel,r_note,r_partition,r_partition_schema,r_repository_log,r_slave,r_step,r_step_attribute,r_step_database,"+
										"r_step_type,r_transformation,r_trans_attribute,r_trans_cluster,r_trans_hop,r_trans_lock,r_trans_note,r_trans_partition_schema,r_trans_slave,"+
										"r_trans_step_condition,r_user,r_value,r_version,dm_ldm_trigger_source,dm_ldm_trans,dm_ldm_analysis_method,dm_ldm_trans_params,dm_ldm_analysis_params,"+
										"dm_ldm_fieldmap,dm_ldm_trans_directory,dm_datasourceset,dm_ldm_step,dm_ldm_step_pro";
			// Closes the table list that the lines above opened.
			fileContent += ")";
		}
		// Runs even when isSingle is true, in which case it imports whatever mda.dmp is already in
		// fileDirectory.
		fileContent +=  "\r\n" +
				"@echo off "+ "\r\n" + 
						"imp " + targetUserName + "/" + targetPassWord + "@" + targetDataBase + "/" + targetSid
								+ " file = " +fileDirectory + "\\mda.dmp IGNORE=Y fromuser=" + sourceIdseUserName
								+ " touser=" + targetUserName;
		// Imports the framework dump only on the first build. IGNORE=n makes imp report, rather
		// than load into, tables that already exist.
		if (!isSecond) {
			fileContent += "\r\n" + "@echo off " + "\r\n" + "imp " + targetUserName + "/" + targetPassWord + "@"
					+ targetDataBase + "/" + targetSid + " file = " + fileDirectory
					+ "\\baseframeworktest1.dmp IGNORE=n fromuser=" + sourceFrameworkUserName + " touser="
					+ targetUserName;
		}
		
		// Creates createTableFinish.txt when the batch ends.
		fileContent +=  "\r\n" + " fsutil file createnew "+fileDirectory+"\\createTableFinish.txt 0";
		
		createNewFile(fileDirectoryAndName, fileContent);
		
		runBat2(fileDirectoryAndName);
		// Copies the project-filtered model rows after the unfiltered tables.
		createMdaTable();
		// On a first full build, the listed tables are dropped and loaded a second time. Framework
		// tables, which are absent from the drop list, are kept.
		if (!isSingle && !isSecond) {
			String dfileName = fileDirectory + "\\createUserFinish.txt";
			File delFile = new File(dfileName);
			try {
				// Creates the marker by hand so the wait loop in dropTables finds it at once
				// instead of waiting for a createUser batch.
				delFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dropTables();
			// Set before the recursive call, so the second pass skips the framework export and
			// import and does not recurse again.
			isSecond = true;
			createTable();
		}
	}
	
	
	
	/**
	 * Opens a new SYSDBA connection into conn and sets isSecond for createTable to use.
	 */
	public void getIsSescond () throws SQLException{
		
		
		conn = null;		 
		//加载驱动
		try {     
			Class.forName("oracle.jdbc.driver.OracleDriver");  
		} catch (ClassNotFoundException e) {   
			e.printStackTrace();  
		}
		
		//驱动管理
		Properties info = new Properties();
		// Uses the same SYSDBA login as createTableSpace, because the query reads dba_all_tables.
		info.put("user", targetSysUserName);
		info.put("password", targetSysPassWord);
		info.put("internal_logon", "sysdba");
		conn = DriverManager.getConnection("jdbc:oracle:thin:@" + targetDataBase + ":" + targetPort  + ":"  + targetSid, info);
		// The owner is matched as given, uppercased and lowercased. The table name is matched in
		// upper and lower case only.
		PreparedStatement ps = conn.prepareStatement("select count(*) count from dba_all_tables t where (t.table_name='SECURITY_ACCOUNT' or t.table_name='security_account') and (t.owner = ? or t.owner = ? or t.owner = ?)"); //判断目标用户下是否已存在SECURITY_ACCOUNT表
		ps.setString(1, targetUserName);
		ps.setString(2, targetUserName.toUpperCase());
		ps.setString(3, targetUserName.toLowerCase());
		ResultSet rs = ps.executeQuery();
		// The count query yields a single row, so the loop runs once.
		while(rs.next()){
			// Only a count of exactly "1" counts as a second build; "0" leaves isSecond false.
			if(rs.getString("count").equals("1")){				
				isSecond = true;
			}else{
				isSecond = false;
			}
		}
		ps.close();
		rs.close();
	}
	
	
	/**
	 * Called from run() after createTable, with isSecond already settled.
	 */
	public void createTableWithIdse() throws SQLException{
		
		//先根据pdm同步业务表，再生成idse表
		if(isSecond && !isSingle){
			// Either branch runs createTableByPdm and then createTableByIdse. A failure in the
			// first is printed and does not stop the second.
			try {
				createTableByPdm();
			} catch (Exception e) {
				e.printStackTrace();
			}
			createTableByIdse();
		}else{
			try {
				createTableByPdm();
			} catch (Exception e) {
				e.printStackTrace();
			}
			createTableByIdse();
		}
		
		
	}
	/**
	 * 生成idse表
	 */
	public void createTableByIdse(){
		// Runs sqlplus as the target user on createTableByIdse.sql.
		String createTableByIdseBat = fileDirectory + "\\createTableByIdse.bat";
		// The batch pauses for a key press when sqlplus exits with a non-zero ERRORLEVEL, so
		// runBat2 does not return until someone responds.
		String createTableByIdseUser = "@echo off "+ "\r\n" + "sqlplus " + targetUserName + "/" + targetPassWord + "@" + targetDataBase + "/" + targetSid + " @" + 
		             fileDirectory + 
		             "\\createTableByIdse.sql" + "\r\n" + 
	             "if not \"%ERRORLEVEL%\"==\"0\" pause ";
		createNewFile(createTableByIdseBat, createTableByIdseUser);
		 
		//sqlplus命令执行的sql文件
		String createTableByIdseSql = fileDirectory + "\\createTableByIdse.sql";
		String createTableByIdse = "";
		// With isSingle set, the SQL file is not rewritten, and the batch runs whichever
		// createTableByIdse.sql is already in fileDirectory.
		if (!isSingle) {
			try {
				// If reading the models fails, the script starts empty and still gets the view and
				// LOB tables.
				createTableByIdse = getSqlByPdm();// 根据pdm获取项目数据
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Each model DDL string is expected to end its own statement, because the view is
			// appended after a single CRLF.
			createTableByIdse += "\r\n" + createView;// 获取创建表类型视图

			// The final exit closes sqlplus so the batch can end.
			createTableByIdse += getBlobTable() + "\n exit;"; // 获取配置化blob表结构
			createNewFile(createTableByIdseSql, createTableByIdse);
		}
		// Runs outside the isSingle check, so the batch runs in both modes.
		runBat2(createTableByIdseBat);
		
		

	}
	
	/**
	 * Holds the sync SQL from the latest comparison: the full script before it runs, then whatever
	 * a fresh comparison still finds after the script ran.
	 */
	public String createTableByPdmStrs = "";
	/**
	 * When false, createTableByPdm still writes the SQL file but does not run it.
	 */
	private Boolean iscreateTableByPdm = true;
	/**
	 * 生成pdm表
	 */
	public void createTableByPdm() throws Exception{
		

		//sqlplus执行sql文件的bat命令
		String fileDirectoryAndName = fileDirectory + "\\createTableByPdm.bat";
		// The generated batch runs createTableByPdm.sql as the target user and pauses on a
		// non-zero ERRORLEVEL.
		String createTableByPdm = "@echo off "+ "\r\n" + "sqlplus " + targetUserName + "/" + targetPassWord + "@" + targetDataBase + "/" + targetSid + " @" + 
		             fileDirectory + 
		             "\\createTableByPdm.sql" + "\r\n" + 
	             "if not \"%ERRORLEVEL%\"==\"0\" pause ";
		createNewFile(fileDirectoryAndName, createTableByPdm);
		 
		//sqlplus命令执行的sql文件
		String createTableByPdmSql = fileDirectory + "\\createTableByPdm.sql";
		
		// Reads the models from the source schema and the target's dictionary, and returns comment
		// lines followed by create/alter SQL.
		String createTableByPdmStr = getComparePdmSql();//对比pdm与数据库，获取同步语句
	
		createTableByPdmStrs = createTableByPdmStr;
		System.out.println(createTableByPdmStr);
	
		// The SQL file gets an exit line even when there are no statements.
		createTableByPdmStr += "\n exit;";
		createNewFile(createTableByPdmSql, createTableByPdmStr);
		// Runs the script only when the comparison produced non-blank text and the flag allows it.
		if(createTableByPdmStrs!=null&&!createTableByPdmStrs.trim().equals("")&&iscreateTableByPdm){
			System.out.println("同步业务表");
		
			runBat2(fileDirectoryAndName);
			// Compares again after the script, so the field holds the differences that remain once
			// the script has run.
			createTableByPdmStrs = getComparePdmSql();
		}
		
		
	}
	
	/**
     * 获取大对象表结构
     * @return
     */
    public String getBlobTable(){
    	// The leading CRLF keeps the first create statement off the last line of the view
    	// statement before it.
    	String result = "";
    	// Runs even when isBpm is false, and is not among the dropped tables, so a later run will
    	// report that the table already exists.
    	result += "\r\n" +"create table BPM_RU_VARIABLE "+
    		"("+ 
    		"  ID NUMBER(19) not null, "+ 
    		"  BYTEARRAY_VALUE BLOB, "+ 
    		"  DOUBLE_VALUE FLOAT,"+
    		"  EXECUTIONID NUMBER(19), "+ 
    		"  LONG_VALUE NUMBER(19), "+ 
    		"  NAME VARCHAR2(255 CHAR), "+ 
    		"  PROCESSINSTANCEID NUMBER(19), "+ 
    		"  TASKID NUMBER(19), "+ 
    		"  TEXT_VALUE VARCHAR2(255 CHAR), "+ 
    		"  TEXT_VALUE2 VARCHAR2(255 CHAR), "+ 
    		"  TYPE_ VARCHAR2(255 CHAR) "+ 
    		"); ";
    	// Creates PUB_LOBFILE and PUB_LOBTEXT, each with an ID and a single BLOB or CLOB column
    	// named LOB.
    	result += "\n" + "create table PUB_LOBFILE "+
    				"( "+
    				" ID  NUMBER(38), "+
    				"  LOB BLOB "+
    				");  ";
    	result += "\n" + "comment on column PUB_LOBFILE.LOB is '大对象';";
    	result += "\n" + "create table PUB_LOBTEXT   "+
    				"( "+
    				" ID  NUMBER(11) not null, "+
    				" LOB CLOB "+
    				"); ";
    	result += "\n" + "comment on column PUB_LOBTEXT.LOB is '大对象';";
    	return result;
    }
    
	/**
	 * 生成bat文件或者sql文件方法
	 * @param fileDirectoryAndName   //文件加名字
	 * @param fileContent  //文件内容
	 */
	public void createNewFile(String fileDirectoryAndName, String fileContent){

        // Every batch and SQL file in this class is written through here.
        try {
            String fileName = fileDirectoryAndName;
            File myFile = new File(fileName);                    
            // Creates the file when it is missing; FileOutputStream below would also create it.
            if(!myFile.exists()){  //不存在则新创建其文件
            	myFile.createNewFile();
            }
            // Opening FileOutputStream without append truncates, so each call replaces the whole
            // file. Text is written in GBK, the code page that runBat also reads output in.
            Writer writer = new OutputStreamWriter(new FileOutputStream(myFile),"GBK");  
            writer.write(fileContent);    
            writer.close();  
    } catch (Exception ex) {
    		System.out.println("无法创建新文件！");
            ex.printStackTrace();
        }
    }
	/**
	 * runBat logs each line of batch output through this logger at info level.
	 */
	public Logger logger = LoggerFactory.getLogger(getClass());

	

	public List<Object[]> allClassField;
	
	/**
	 * 执行bat文件方法
	 * @param fileDirectoryAndName   //文件加名字
	 */
	public void runBat(String fileDirectoryAndName){
		try { 
            // The array form passes the whole path as one argument, so spaces in fileDirectory do
            // not split it.
            Process proc = Runtime.getRuntime().exec(new String[] { fileDirectoryAndName });
            InputStream in = proc.getInputStream();
            InputStreamReader reader = null ;
            BufferedReader br = null ;
            // Output is decoded as GBK to match the console code page the batch runs under.
            reader = new InputStreamReader(in,"GBK");
            //根据命令行的编码而改变
            br = new BufferedReader(reader);
            StringBuffer stringBuffer = new StringBuffer();
            String data;
            // Reads stdout to its end before waitFor, so the child cannot block on a full output
            // pipe. stderr is not read here.
            while ((data = br.readLine()) != null) {
                stringBuffer.append(data+"\r");
                logger.info(data);
            }
            br.close();
            reader.close();
            in.close();
            // By the time stdout reaches its end the batch has usually finished, so this wait is
            // short.
            proc.waitFor(); 
       
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行bat文件方法，用线程输出
	 * @param fileDirectoryAndName   //文件加名字
	 */
	public void runBat2(String fileDirectoryAndName){
		// exec(String) splits the command on whitespace, so the batch path reaches the shell as
		// one argument only when fileDirectory has no spaces.
		try {		
			//执行生成的bat文件
			Process proc = Runtime.getRuntime().exec(fileDirectoryAndName);
			//分别用线程读取错误输出和标准输出
			ProcessStreamUtil errorProcStream = new ProcessStreamUtil(proc.getErrorStream(), "Error");
			// Both the error and output streams get readers started before waitFor, so neither
			// pipe fills while the batch runs.
			ProcessStreamUtil outputProcStream = new ProcessStreamUtil(proc.getInputStream(), "Output");
			errorProcStream.start();
			outputProcStream.start();
			//等待执行完毕
			try {
				// Returns when the process exits; it does not wait for the two readers to finish.
				proc.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Replaces conn with a new connection built from jdbcDriver and jdbcUrlFormat.
     */
    public void connDataBase(String database, String port, String sid, String userName, String passWord){
		
		conn = null;
		// For example, database dbhost, port 1521 and SID orcl give
		// jdbc:oracle:thin:@dbhost:1521:orcl.
		String url = String.format(jdbcUrlFormat, database, port, sid); 
		//加载驱动
		try{
			Class.forName(jdbcDriver);  
		}catch(ClassNotFoundException e1){
			e1.printStackTrace();
		}
		try {
			// On failure the error is printed and conn stays null, so the caller's next
			// prepareStatement throws NullPointerException.
			conn = DriverManager.getConnection( url ,userName, passWord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 通过pdm获取sql
     * @throws SQLException
     */
	public String getSqlByPdm() throws SQLException{
		
		// Opens a new connection to the idse source and reads the models of the chosen version.
		List<Pdm> pdmList= getPdm();
		PdmMetadata2SQL pdmMetadata2SQL = new PdmMetadata2SQL();
		pdmMetadata2SQL.iscdc = this.iscdc;
		String result = "";
		for(Pdm pdm : pdmList){
		
			// Models with a source LDM are skipped; comparePdmAndDb skips them the same way.
			if(StringUtils.isNotBlank(pdm.getSourceLdmId())){
				continue;
			}
			
			//获取自定义或者修改后的建表语句
			List<String> stringList = PdmMetadata2SQL.getDdlSQL(pdm);
			for(Object obj : stringList){
				result += obj;
			}
		}
		return result;
	}

	/**
	 * Fills in the project ID on target alias rows whose VDM property belongs to the project and
	 * whose own project ID is still null.
	 */
	public void deleteProjectData() throws SQLException {		
		// Connects to the target, not the source, because this update runs against the imported
		// data.
		connDataBase(targetDataBase, targetPort, targetSid, targetUserName, targetPassWord);
		String sql = "";
		// Both placeholders take projectId. Rows that already have a project ID are left
		// unchanged.
		sql = " update dm_pdm_property_alias t set t.projectid=? where t.f_vdm_property  "+ 
				"   in (select t.id from dm_vdm_property t where t.projectid=?) "+
				" and t.projectid is null ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, projectId);
		ps.setString(2, projectId);
		// New JDBC connections start in auto-commit mode, so this update is committed when execute
		// returns.
		ps.execute();		 	   
	} 

	

	/**
     * 模型表字段总体信息
     */
	public Map<String,Object> allClassFielMap = new HashMap<String, Object>();
	
	
	public void getmetadataDataType() throws SQLException,FrameworkException{
		
		
		
	}
	
	/**
	 * 获取所有pdm的信息
	 * @return
	 * @throws SQLException
	 */
	public List<Pdm> getPdm() throws SQLException{
		// Overwrites conn with a connection to the idse source schema.
		connDataBase(sourceIdseDatabase,sourceIdsePort,sourceIdseSid,sourceIdseUserName,sourceIdsePassWord);
		
		PreparedStatement ps;
		
		if(version == null){ //如果版本为空，则取项目的最新的版本的表
			// nvl gives '00001' when the project has no dm_pdm rows, which still matches nothing.
			ps = conn.prepareStatement("select * from dm_pdm t where t.PROJECTID = ?"
					+ " and t.VERSION =" + "(select nvl(max(c.VERSION),'00001') from dm_pdm c where c.PROJECTID = ?)");
			ps.setString(1, projectId);
			ps.setString(2, projectId);
		}else{
			// An explicit version is bound as a parameter and matched exactly.
			ps = conn.prepareStatement("select * from dm_pdm t where t.PROJECTID = ?" 
					+ " and t.VERSION = ?");
			ps.setString(1, projectId);
			ps.setString(2, version);
		}
		
		ResultSet rs = ps.executeQuery();
		List<Pdm> pdmList = new ArrayList<Pdm>();
		// One Pdm per row, each carrying its properties loaded by a second query.
		while (rs.next()) {
			Pdm pdm = new Pdm();
			pdm.setId(rs.getString("ID"));  //获取主键
			pdm.setDescription(rs.getString("DESCRIPTION"));  //描述
			pdm.setName(rs.getString("NAME"));   //名字
			pdm.setPackageName(rs.getString("PACKAGENAME")); //包名
			pdm.setProjectId(rs.getString("PROJECTID")); //项目ID
			pdm.setBusinessDomain(rs.getString("BUSINESSDOMAIN")); //主题域
			pdm.setCategory(rs.getString("CATEGORY")); //类别
			pdm.setCdcSequenceDdl(rs.getString("CDCSEQUENCEDDL"));
			pdm.setCdcSequenceName(rs.getString("CDCSEQUENCENAME"));
			pdm.setCdcTableDdl(rs.getString("CDCTABLEDDL"));
			pdm.setCdcTableName(rs.getString("CDCTABLENAME"));
			// The policy is stored by name (the entity's EnumType.STRING).
			GenerationPolicy generationPolicy = GenerationPolicy.valueOf(rs.getString("GENERATIONPOLICY"));
			// Enum.valueOf throws IllegalArgumentException for a name with no matching constant,
			// and NullPointerException for null.
			pdm.setGenerationPolicy(generationPolicy);
			pdm.setModifiedSequenceDdl(rs.getString("MODIFIEDSEQUENCEDDL"));
			pdm.setModifiedTableDdl(rs.getString("MODIFIEDTABLEDDL"));
			pdm.setSequenceDdl(rs.getString("SEQUENCEDDL"));
			pdm.setSequenceName(rs.getString("SEQUENCENAME"));
			pdm.setTableName(rs.getString("TABLENAME"));
			pdm.setVersion(rs.getString("VERSION"));
			pdm.setSourceLdmId(rs.getString("SOURCELDMID"));
			// Boolean.valueOf(String) is true only for "true" in any case; "1", "Y" or null all
			// give false.
			pdm.setIsIntermediate(Boolean.valueOf(rs.getString("ISINTERMEDIATE")));
			
			// Runs once per model on the same connection while the outer result set is still open.
			PreparedStatement ps2 = conn.prepareStatement("select * from dm_pdm_property t where t.OWNER = ?");
			ps2.setString(1, rs.getString("ID"));
			ResultSet rs2 = ps2.executeQuery();
			List<PdmProperty> pdmPropertyList = new ArrayList<PdmProperty>(); 
			
			while(rs2.next()){
				PdmProperty pdmProperty = new PdmProperty();
				pdmProperty.setId(rs2.getString("ID"));
				// The stored DATATYPE fills both the property data type and the SQL data type.
				pdmProperty.setPropertyDataType(rs2.getString("DATATYPE"));
				pdmProperty.setSqlDataType(rs2.getString("DATATYPE"));
				// getInt reads a null PRECISION or LENGTH as 0.
				pdmProperty.setPrecision(rs2.getInt("PRECISION"));
				pdmProperty.setFieldName(rs2.getString("FIELDNAME"));
				// LENGTH becomes the size that compareFields checks against the database column
				// length.
				pdmProperty.setSize(rs2.getInt("LENGTH"));
				pdmProperty.setName(rs2.getString("NAME"));
				// Oracle numeric flags map through getBoolean, so non-zero is true and null or 0
				// is false.
				pdmProperty.setIsPrimaryKey(rs2.getBoolean("ISPRIMARYKEY"));	
				pdmProperty.setIsUnique(rs2.getBoolean("ISUNIQUE"));
				pdmProperty.setIsNotNull(rs2.getBoolean("ISNOTNULL"));
				pdmPropertyList.add(pdmProperty);	
			}
			
			// Attached after all property rows are read; rs2 and ps2 are not closed here.
			pdm.setProperties(pdmPropertyList);
			pdmList.add(pdm);			
		}
		rs.close();
		ps.close();	
		return pdmList;
   }
	
	/*
	 * 获取pdm标准表或CDC表
	 */
	public String getComparePdmSql() throws Exception{
		// Describes the target schema, whose dictionary reflectMetadata reads through
		// JdbcTemplate.
		DataSourceSet dataSourceSet = new DataSourceSet();
		dataSourceSet.setSrc(String.format(jdbcUrlFormat, targetDataBase, targetPort, targetSid));
		dataSourceSet.setUserName(targetUserName);
		dataSourceSet.setPassword(targetPassWord);
		dataSourceSet.setDriveName(jdbcDriver);
		
		
		
		List<Pdm> pdmList = new ArrayList<Pdm>();
		try {
			// If reading the models fails, the list stays empty, and the comparison below returns
			// an empty string.
			pdmList = getPdm();//获取pdm信息
		this.getmetadataDataType();
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Compares with each model's TABLENAME first.
		String comparePdmSql = this.comparePdmAndDb(dataSourceSet, pdmList);
		comparePdmSql += "\n";
		String ab = "";
		// In CDC mode each model's table name is replaced by its CDC table name, and the
		// comparison runs again on the same objects.
		if(iscdc){
			if(pdmList!=null&&pdmList.size()>0){
				for(Pdm pdm:pdmList){
					pdm.setTableName(pdm.getCdcTableName());
				}
			}
			ab += this.comparePdmAndDb(dataSourceSet, pdmList);
		}
		// The standard-table result and the CDC result are joined by a single newline.
		return comparePdmSql+ab;
	}
	/**
	 * Compares as a merge of two name-sorted lists. Matching names go to compareFields, models
	 * with no table get full DDL, and tables with no model are skipped. Example: models [A, C]
	 * against tables [B, C]. A sorts before B, so A gets its DDL. Then C sorts after B, so B is
	 * passed. Then C matches C.
	 */
	public String comparePdmAndDb(DataSourceSet dataSource, List<Pdm> pdmList) throws Exception{
		StringBuffer rs = new StringBuffer();
		//pdm表名字集合
		List<String> tableNames = new ArrayList<String>();
		// Includes models with a source LDM; those are skipped later, in the merge loop.
		for (Pdm p : pdmList) {
			tableNames.add(p.getTableName());
		}
		
		// With no models the method returns an empty string and never queries the target.
		if (tableNames.size() > 0) {
			// Passes packageId "1" and a null owner, so the owner becomes the data source's user
			// name.
			Map<String, Object> mdMap = this.reflectMetadata(dataSource, tableNames, "1", null, projectId);
			List<Metadata> metadatas = (List<Metadata>) mdMap.get("metadatas"); //数据库中的表结构
			Map<String, Object> mapPk = (Map<String, Object>) mdMap.get("mapPk"); //主键约束名
			Map<String, Object> mapUk = (Map<String, Object>) mdMap.get("mapUk"); //唯一键约束名

			// Both lists must be sorted for the merge to work, because the loop only moves forward
			// through each list.
			ListUtils.sortSimple(pdmList, new String[] { "tableName" });
			ListUtils.sortSimple(metadatas, new String[] { "enDisplayName" });
			
			int length1 = pdmList.size();//pdm表的对比长度
			int length2 = metadatas.size();//metadata的对比长度
			// i walks the models and j walks the database tables. The loop ends when the models
			// run out, so tables after the last model are never visited.
			int i = 0, j = 0;
			Metadata m = null;
			
			//循环对比
			while (i < length1) {
				StringBuffer cur = new StringBuffer();
				StringBuffer curSql = new StringBuffer();
				Pdm pdm = pdmList.get(i);
				//有来源LDM的表跳过
				if (StringUtils.isNotBlank(pdm.getSourceLdmId())) {
					// Skipping moves only i, so the current database table is compared with the
					// next model.
					i++;
					continue;
				}
				
				//metadata表超过长度时，为空
				if (j < length2) {
					// Once the database tables run out, m becomes null and every remaining model
					// is treated as missing from the database.
					m = metadatas.get(j);
				} else {
					m = null;
				}
				
				//表名与metadata对应表相比较
				int compareRs = m == null ? -1 : pdm.getTableName().toUpperCase().compareTo(m.getEnDisplayName().toUpperCase());
				// Names are compared in upper case, so t_user and T_USER count as the same table.
				if (compareRs == 0) {
					// Differences in fields come back as comment lines, and the SQL to fix them is
					// written into curSql.
					cur = compareFields(pdm, m,mapPk,mapUk,curSql);//对比对应的字段
					if (cur.length() > 0) {
						//拼接相同标题前缀
						cur.insert(0, "-----------------------------------------------------------\n");
						// The three inserts at position 0 go in reverse order, so the text reads
						// separator, title, separator.
						cur.insert(0, "--物理模型："+ pdm.getTableName() + "(" + pdm.getName() + ")的字段存在异常，对比结果如下：--" + "\n");
					    cur.insert(0, "-----------------------------------------------------------\n");
					        

					}
					// A match moves both indexes past the pair.
					i++;
					j++;
				} else if (compareRs < 0) {
					//模型存在，数据库表不存在，生成建表语句
					cur.append("--物理模型："+ pdm.getTableName() + "未建表--");
				    // The model's full DDL from PdmMetadata2SQL is joined with no separator.
				    curSql.append(ListUtils.toString(PdmMetadata2SQL.getDdlSQL(pdm), ""));
					i++;
				} else if (compareRs > 0) {
					//数据库表存在，模型不存在，跳过
					j++;
				}else if(compareRs > 1){
					cur.append("物理模型："+ pdm.getTableName() + "未建表1");
					i++;
				}
				// A matched table's SQL reaches the output only when compareFields returned at
				// least one message line.
				if (cur.length() > 0) {
					if (rs.length() > 0) {
						rs.append("\n");
					}
					rs.append(cur);
					
					// Each block is its message lines, a newline, then its SQL.
					rs.append("\n").append(curSql);
				}
			}
		}
		return rs.toString();
	}
	/**
	 * 通过数据源和特定表名反射解析表信息为MDMetadata信息
	 * 
	 * @param dataSourceSet
	 *            根据其信息反射表在库中的信息
	 * @param tableNames
	 *            需要解析的表的信息，如果不为null，则只解析部分表；否则为全部。
	 * @param packageId
	 *            包ID
	 * @param owner
	 *            用户名（Schema）
	 */
	public Map<String, Object> reflectMetadata(DataSourceSet dataSourceSet, List<String> tableNames, String packageId, String owner, String projectId)throws Exception {
		// 连数据库
		DriverManagerDataSource ds = new DriverManagerDataSource();
		// DriverManagerDataSource opens a new connection for each query that JdbcTemplate runs.
		ds.setUrl(dataSourceSet.getSrc());
		ds.setUsername(dataSourceSet.getUserName());
		ds.setPassword(dataSourceSet.getPassword());
		ds.setDriverClassName(dataSourceSet.getDriveName());
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);
		
		Map<String,Object> mapPk = new HashMap<String,Object>();
		Map<String,Object> mapUk = new HashMap<String,Object>();

		// 用户（Schema）
		if (StringUtils.isEmpty(owner)) {
			// With no owner given, the connecting user's own schema is read.
			owner = dataSourceSet.getUserName();
		}
		// Uppercased because the dictionary views store unquoted names in upper case.
		owner = owner.toUpperCase();
		
		// Tables are joined with their comments for the same owner; the views query below is added
		// by union.
		String sql = "select t.table_name as tableName, c.comments as comments from all_tables t, all_tab_comments c " +
				" where t.TABLE_NAME = c.table_name and t.owner = ? and c.owner = ?";
		List<Object> tableArgs = new ArrayList<Object>();
		tableArgs.add(owner);
		tableArgs.add(owner);
		//补充 视图
		
		String sqlView = "select t.view_name as tableName, c.comments as comments from all_views t, all_tab_comments c " +
		" where t.view_name = c.table_name and t.owner = ? and c.owner = ?";
		List<Object> viewArgs = new ArrayList<Object>();
		viewArgs.add(owner);
		viewArgs.add(owner);
		// With null or empty tableNames, every table and view of the owner is read.
		if (tableNames != null && tableNames.size() > 0) {
			StringBuffer names = new StringBuffer();
			for (String name : tableNames) {
				names.append(",?");
				// Each name fills one placeholder in the tables query and one in the views query.
				tableArgs.add(String.valueOf(name).toUpperCase());
				viewArgs.add(String.valueOf(name).toUpperCase());
			}
			// substring(1) drops the leading comma. For example, names [t_a, t_b] give IN (?,?).
			sql += " and t.TABLE_NAME in (" + names.substring(1) + ")";
			sqlView += " and t.VIEW_NAME in (" + names.substring(1) + ")";
		}
		sql += " union " + sqlView;
		sql += " order by tableName";
		// Arguments must follow the placeholder order of the unioned text: the tables part first,
		// then the views part. Example: [OWNER, OWNER, T_A, T_B, OWNER, OWNER, T_A, T_B].
		tableArgs.addAll(viewArgs);
		// Oracle returns the unquoted aliases in upper case, so rows are read with the keys
		// TABLENAME and COMMENTS.
		List<Map<String, Object>> list = jt.queryForList(sql, tableArgs.toArray());
		List<Metadata> mds = new ArrayList<Metadata>();
		for (Map<String, Object> map : list) {
			Metadata md = new Metadata();
			md.setProjectId(projectId); // 项目ID信息
			// A new random ID is generated on every read, so IDs differ between comparisons.
			md.setId(UuidUtil.getUuid()); // 业务对象ID
			md.setName(StringUtil.trimToEmpty(map.get("TABLENAME"))); // 业务对象名称
			md.setPackageName(packageId); // 包名
			md.setDescription(null); // 业务对象描述
			md.setCode(null); // 业务编码
			// When a table comment exists, it replaces the table name; enDisplayName keeps the
			// table name, which the merge compares with the model's.
			md.setName(StringUtil.trimToEmpty(map.get("COMMENTS")).equals("") ? md.getName() : StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(map.get("COMMENTS")))); // 业务对象中文名称
			// The merge in comparePdmAndDb compares model table names against this field.
			md.setEnDisplayName(StringUtil.trimToEmpty(map.get("TABLENAME"))); // 业务对象英文显示名称
			// Like the name, the description falls back to the table name when there is no
			// comment.
			md.setDescription(StringUtil.trimToEmpty(map.get("COMMENTS")).equals("") ? md.getName() : StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(map.get("COMMENTS")))); // 业务对象中文名称
			mds.add(md);
			
			
			// Columns are added below, after md is already in the result list.
			md.setProperties(new ArrayList<MetadataProperty>());
			//获取字段信息
			sql = "select c.TABLE_NAME as TABLENAME, c.COLUMN_NAME, c.DATA_TYPE, to_char(c.DATA_LENGTH) as DATA_LENGTH," +
				" to_char(c.DATA_PRECISION) as DATA_PRECISION, to_char(c.DATA_SCALE) as DATA_SCALE, c.NULLABLE, cc.comments, c.data_default " +
				" FROM all_TAB_COLS c, all_col_comments cc" +
				" where c.owner = ? and cc.owner = ?" +
				" and cc.TABLE_NAME=c.TABLE_NAME and cc.COLUMN_NAME=c.COLUMN_NAME " +
				" and c.TABLE_NAME = ?";
			
			// The table list was fetched before the loop, so reusing sql here affects only the
			// column and constraint queries for each table.
			List<Map<String, Object>> listp = jt.queryForList(sql, owner, owner, md.getEnDisplayName());
			
			
			//补充字段主键唯一键信息
			sql = "select a.constraint_name, a.constraint_type,a.TABLE_NAME, b.COLUMN_NAME  " +      
				  " from all_constraints a, all_cons_columns b " +    
				  " WHERE a.owner = ? and b.owner = ? and a.constraint_type in ('P', 'U') " +
				  "and b.table_name = ?" +
				  "   and a.constraint_name = b.constraint_name and a.status = 'ENABLED'"; 
			
			// Reads only enabled primary and unique constraints for this table.
			List<Map<String, Object>> conList = jt.queryForList(sql, owner, owner, md.getEnDisplayName());
			
			Map<String, List<Map<String, Object>>> conMap = new HashMap<String, List<Map<String, Object>>>();
			//主键唯一键放入map中，表名+@@+字段名为key
			for (Map<String, Object> constraint : conList) {
				// The key has the form TABLE@@COLUMN, for example T_USER@@ID. A column in several
				// constraints collects all of them under its key.
				String key = constraint.get("TABLE_NAME")+"@@"+constraint.get("COLUMN_NAME");
				if(conMap.containsKey(key)){
					conMap.get(key).add(constraint);
				}else{
					List<Map<String,Object>> tmpList = new ArrayList<Map<String,Object>>();
					tmpList.add(constraint);
					conMap.put(key, tmpList);
				}
			}
			
			// Builds one property per column, in dictionary order; compareFields sorts them again.
			for (Map<String, Object> mapp : listp) {
				MetadataProperty mp = new MetadataProperty();
				
				mp.setProjectId(projectId);
				mp.setId(UuidUtil.getUuid());
				mp.setName(mapp.get("COLUMN_NAME").toString());
				mp.setPackageName(null);
				// The column comment becomes the description, or the column name when there is no
				// comment.
				mp.setDescription(StringUtil.trimToEmpty(mapp.get("COMMENTS")).equals("") ? mp.getName() : StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(mapp.get("COMMENTS"))));
				// The display name then takes the description, so it is the comment when one
				// exists. compareFields compares it with the model's name.
				mp.setName(StringUtils.isEmpty(mp.getDescription()) ? mp.getName() : mp.getDescription());
				// compareFields matches fields on this raw column name.
				mp.setEnDisplayName(mapp.get("COLUMN_NAME").toString());
				
				//字段类型
				mp.setDataType(DataType.setDataTypeBySqlType(StringUtil.trimToEmpty(mapp.get("DATA_TYPE"))));
				if (mp.getDataType() == null){
					System.out.println();
				}
				// For types whose SQL type matches DataType.LONG, length and precision come from
				// DATA_PRECISION and DATA_SCALE, with 0 when null. Other types use DATA_LENGTH
				// with precision 0.
				if (mp.getDataType().getSqlType().equals(DataType.LONG.getSqlType())){
					mp.setLength(StringUtil.trimToEmpty(mapp.get("DATA_PRECISION")).equals("") ? 0 : Integer.parseInt(mapp.get("DATA_PRECISION").toString()));
					mp.setPrecision(StringUtil.trimToEmpty(mapp.get("DATA_SCALE")).equals("") ? 0 : Integer.parseInt(mapp.get("DATA_SCALE").toString()));
				}else{
					// For example, VARCHAR2(50) gives length 50 and precision 0.
					mp.setLength(Integer.valueOf(StringUtil.trimToEmpty(mapp.get("DATA_LENGTH"))));
					mp.setPrecision(0);
				}
				
				// Uses the same TABLE@@COLUMN key as conMap.
				List<Map<String, Object>> conColumnList = conMap.get(md.getEnDisplayName() + "@@" + mp.getEnDisplayName());
				
				if(conColumnList!=null && conColumnList.size()>0){
					for(Map<String, Object> mapCon : conColumnList){
						//字段如果为主键或唯一，则获取约束名称
						if("P".equals(mapCon.get("CONSTRAINT_TYPE"))){
							mp.setIsPrimaryKey(true);
							// The key uses the table and column names in dictionary case;
							// compareFields looks it up with uppercased names to find the
							// constraint to drop.
							mapPk.put(md.getEnDisplayName() + "@@" + mp.getEnDisplayName(),conColumnList.get(0).get("CONSTRAINT_NAME").toString());
						}
						if("U".equals(mapCon.get("CONSTRAINT_TYPE"))){
							mp.setIsUnique(true);
							mapUk.put(md.getEnDisplayName() + "@@" + mp.getEnDisplayName(),conColumnList.get(0).get("CONSTRAINT_NAME").toString());
						}
					}
				}else{
					// When the column has no constraints, both flags are set to false explicitly.
					mp.setIsPrimaryKey(false);
					mp.setIsUnique(false);
				}
				
				// Any NULLABLE value other than Y counts as not null.
				mp.setIsNotNull(!StringUtil.trimToEmpty(mapp.get("NULLABLE")).equals("Y"));
				//默认值为NULL时取空字符串
				mp.setDefaultValue(mapp.get("DATA_DEFAULT") == null ? "" : mapp.get("DATA_DEFAULT").toString());
				// Each property points back to its table's Metadata.
				mp.setOwner(md);
				mp.setEncoding("");
				
				md.getProperties().add(mp);
			}
		}
		
		// The map returns three entries: the Metadata list, the primary-key names and the
		// unique-key names.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("metadatas", mds);
		map.put("mapPk", mapPk);
		map.put("mapUk", mapUk);
		
		return map;
	}
	
	
   
   /**
    * Merges the model fields and the database columns by name. It returns comment lines describing
    * each difference and appends the fixing SQL to rsSql. A matched pair is checked for name,
    * type, size, precision, primary key, unique and not null. Model-only fields are added, and
    * database-only columns are dropped.
    */
   private StringBuffer compareFields(Pdm pdm, Metadata metadata,Map<String,Object> mapPk,Map<String,Object> mapUk, StringBuffer rsSql) {
		StringBuffer rs = new StringBuffer();
		List<PdmProperty> ppList = pdm.getProperties();
		List<MetadataProperty> mpList = metadata.getProperties();
		// Both lists are sorted so a single forward pass pairs fields with the same name.
		ListUtils.sortSimple(ppList, new String[] { "fieldName" });
		ListUtils.sortSimple(mpList, new String[] { "enDisplayName" });
		int length1 = ppList.size();
		int length2 = mpList.size();
		int i = 0, j = 0;
		Boolean ismda = false;
		// Tables whose name contains cdc_ or CDC_ get no primary-key or unique-constraint
		// statements; their other differences are still handled.
		if(pdm.getTableName().indexOf("cdc_")!=-1||pdm.getTableName().indexOf("CDC_")!=-1){
			ismda = true;
		}
		while (i < length1 || j < length2) {
			StringBuffer cur = new StringBuffer();
			StringBuffer curSql = new StringBuffer();
			// When one list runs out, its side becomes null, and every remaining entry on the
			// other side becomes an add or a drop.
			PdmProperty pp = i < length1 ? ppList.get(i) : null;
			MetadataProperty mp = j < length2 ? mpList.get(j) : null;
			// A null model field gives 1, which drops the database column; a null column gives -1,
			// which adds the model field.
			int compareRs = pp == null ? 1 : (mp == null ? -1 : pp.getFieldName().toUpperCase().compareTo(mp.getEnDisplayName().toUpperCase()));
			if(pp == null&&length2>length1){
				compareRs = 1;
			}
			if(mp == null&&length2<length1){
				compareRs = -1;
			}
			if(mp != null&&pp == null){
				compareRs = 1;
			}
			// Database columns containing mda_ in either case are passed over without comparison,
			// so they are never reported or dropped.
			if(mp != null&&mp.getEnDisplayName() != null&&(mp.getEnDisplayName().indexOf("mda_") != -1||mp.getEnDisplayName().indexOf("MDA_") != -1)){
				j++;
				continue;
			}
			if (compareRs == 0) {
				// Compares the model name with the column comment read as the database name.
				if(!pp.getName().equals(mp.getName())){
					cur.append("--").append(pp.getFieldName()).append(" 中文名不一致.").append("模型：").append(pp.getName())
					.append("数据库：").append(mp.getName());
					// Single quotes are doubled for SQL; for example, O'Neil becomes O''Neil.
					curSql.append("  comment on column ").append(pdm.getTableName().toUpperCase()).append(".").append(pp.getFieldName()).append(" is '").append(StringUtils.replace(pp.getName(), "'", "''")).append("';");

				}
				// Entries are keyed by model property ID and hold a list of Object arrays; only
				// element 1 of the first array is read.
				List<Object[]> objects = (List<Object[]>) allClassFielMap.get(pp.getId());
				
				// A modify statement is built when the types differ, when the sizes differ as text
				// (50 against 100, say), or when a non-zero model precision differs. It is also
				// built for the flagged case "3" when both precisions are zero. No message line is
				// written for these cases.
				if(objects!=null&&objects.size()>0&&String.valueOf(objects.get(0)[1]).equals("3")&&(mp.getPrecision()==null||mp.getPrecision()==0)&&(pp.getPrecision()==null||pp.getPrecision()==0)||
						!pp.getDataType().equals(mp.getDataType())||!String.valueOf(pp.getSize()).equals(String.valueOf(mp.getLength())) ||
						(pp.getPrecision()!=null&&pp.getPrecision()!=0&&!String.valueOf(pp.getPrecision()).equals(String.valueOf(mp.getPrecision())))) {
					
			
					if(curSql.length() > 0){ 
						curSql.append("\n");  
					} 
					
					// In the flagged case the model type is set to DOUBLE before the modify
					// statement is built.
					if((objects!=null&&objects.size()>0)?(String.valueOf(objects.get(0)[1]).equals("3")?(mp.getPrecision()==null||mp.getPrecision()==0)&&(pp.getPrecision()==null||pp.getPrecision()==0):false):false){
						pp.setDataType(DataType.DOUBLE);
					}
					// The column type text comes from PdmMetadata2SQL using the model's own type,
					// size and precision.
					curSql.append("alter table ").append(pdm.getTableName()).append(" modify ").append(pp.getFieldName()).append(" ").append(
							PdmMetadata2SQL.getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision())).append(";");
						
						
				}
				pp.getDataType().equals(mp.getDataType());
				if(!pp.getSize().equals(mp.getLength())) {
					pp.getDataType().equals(DataType.DATE);
				}
				if(!pp.getPrecision().equals(mp.getPrecision()))  {
					pp.getDataType().equals(DataType.DATE);
				}
				// Primary-key flags that differ give a message and, for non-CDC tables, an add or
				// a drop statement.
				if (!pp.getIsPrimaryKey().equals(mp.getIsPrimaryKey())) {
					if (cur.length() > 0) {
						cur.append("\n");
					}
					cur.append("--").append(pp.getFieldName()).append("是否主键不一致.").append("模型：")
							.append(pp.getIsPrimaryKey() ? "是" : "否").append("数据库：")
							.append(mp.getIsPrimaryKey() ? "是" : "否");
					if (curSql.length() > 0) {
						curSql.append("\n");
					}
					if(!ismda){
						if (pp.getIsPrimaryKey()) {
							// The added constraint is named PK_ followed by the full table name.
							curSql.append("alter table ").append(pdm.getTableName()).append(" add constraint ").append("PK_").append(pdm.getTableName()).append(" primary key (").append(pp.getFieldName()).append(");");
						}else{
							// Drops the constraint that reflectMetadata recorded for this column,
							// and its dependents by cascade.
							curSql.append("alter table ").append(pdm.getTableName()).append(" drop constraint ").append(mapPk.get(pdm.getTableName().toUpperCase()+"@@"+pp.getFieldName().toUpperCase()).toString()).append(" cascade;");
						}
					}
				}
				// Skipped when both sides are primary keys, where a unique flag difference is
				// expected.
				if(!pp.getIsUnique().equals(mp.getIsUnique())&&!(mp.getIsPrimaryKey()&&pp.getIsPrimaryKey())) {
					if ((cur.length() > 0)) {
						cur.append("\n");
					}
					cur.append("--").append(pp.getFieldName()).append("是否唯一不一致.").append("模型：")
					.append(pp.getIsUnique() ? "是" : "否").append("数据库：").append(mp.getIsUnique() ? "是" : "否");
					if ((curSql.length() > 0)) {
						curSql.append("\n");
					}
	
					if(!ismda){
						if (pp.getIsUnique()) {
							// Names the constraint UK_ plus the first three characters of the
							// table name plus the field name. For example, table t_order and field
							// code give UK_t_ocode.
							curSql.append("alter table ").append(pdm.getTableName()).append(" add constraint ").append("UK_").append(pdm.getTableName().length()>3?pdm.getTableName().substring(0, 3):pdm.getTableName()).append(pp.getFieldName()).append(" unique (").append(pp.getFieldName()).append(");");
						}else{
							curSql.append("alter table ").append(pdm.getTableName()).append(" drop constraint ").append(mapUk.get(pdm.getTableName().toUpperCase()+"@@"+pp.getFieldName().toUpperCase()).toString()).append(" cascade;");
						}
					}
				}
				// A not-null difference is handled for every table, CDC tables included.
				if (!pp.getIsNotNull().equals(mp.getIsNotNull())) {
					if (cur.length() > 0) {
						cur.append("\n");
					}

					cur.append("--").append(pp.getFieldName()).append("是否非空不一致.").append("模型：")
					.append(pp.getIsNotNull() ? "是" : "否").append("数据库：").append(mp.getIsNotNull() ? "是" : "否");
					if (curSql.length() > 0) {
						curSql.append("\n");
					}
					curSql.append("alter table ").append(pdm.getTableName()).append(" modify ").append(pp.getFieldName()).append(" ").append(pp.getIsNotNull() ? "not null;" : "null;");
				}
				// A matched pair moves both indexes.
				j++;
				i++;
			} else if (compareRs < 0) {
				cur.append("--").append("物理模型字段：").append(pp.getFieldName()).append("数据库表中未建立");
				// Only the model side moves, so the same column is compared with the next model
				// field.
				i++;
				// Adds the column first, then sets not null, comment, unique and primary key in
				// separate statements.
				curSql.append("alter table ").append(pdm.getTableName()).append(" add ").append(pp.getFieldName()).append(" ").append(
				PdmMetadata2SQL.getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision())).append(";");
				// Not null is applied after the column exists, as a separate modify.
				if (pp.getIsNotNull()) {
					if (curSql.length() > 0) {
						curSql.append("\n");
					}
					curSql.append("alter table ").append(pdm.getTableName()).append(" modify ").append(pp.getFieldName()).append(" ").append(
					pp.getIsNotNull() ? "not null;" : "null;");
				}
				if (StringUtils.isNotEmpty(pp.getName())) {
					if (curSql.length() > 0) {
						curSql.append("\n");
					}
					curSql.append("comment on column ").append(pdm.getTableName().toUpperCase()).append(".").append(pp.getFieldName()).append(" is '").append(StringUtils.replace(pp.getName(), "'", "''")).append("';");
				}
				if (pp.getIsUnique()) {
					if (curSql.length() > 0) {
						curSql.append("\n");
					}
					if(!ismda){
						curSql.append("alter table ").append(pdm.getTableName()).append(" add constraint ").append("UK_").append(pdm.getTableName().length()>3?pdm.getTableName().substring(0, 3):pdm.getTableName()).append(pp.getFieldName()).append(" unique (").append(pp.getFieldName()).append(");");
					}
				}
				if (pp.getIsPrimaryKey()) {
					if (curSql.length() > 0) {
						curSql.append("\n");
					}
					if(!ismda){
						curSql.append("alter table ").append(pdm.getTableName()).append(" add constraint ").append("PK_").append(pdm.getTableName()).append(" primary key (").append(pp.getFieldName()).append(");");
					}
				}
			} else if (compareRs > 0) {
				// A column with no model field is reported and dropped.
				cur.append("--").append("数据库字段：").append(mp.getEnDisplayName()).append("未建模型");
				j++;
				// Dropping the column loses its data when the script runs.
				curSql.append("alter table ").append(pdm.getTableName()).append(" drop column ").append(mp.getEnDisplayName()).append(";");
			}
			// A blank line separates the message lines of consecutive fields.
			if (cur.length() > 0) {
				if (rs.length() > 0) {
					rs.append("\n");
				}
				rs.append(cur);
			}
			if (curSql.length() > 0 ) {
				if (rsSql.length() > 0) {
					rsSql.append("\n");
				}
				rsSql.append(curSql);
			}
		}
		// Only the messages are returned; the SQL reaches the caller through rsSql.
		return rs;
	}


	/**
	 * Only an index below the number of constants selects one; a larger index falls back to the
	 * first constant.
	 */
	public GenerationPolicy setGenerationPolicyByIndex(int index){
		GenerationPolicy[] policies = GenerationPolicy.values();
		if(policies.length > index){
			return policies[index];
		}
		return policies[0];
	}
	
	
	public String getTargetUserName() {
		return targetUserName;
	}

	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}

	public String getTargetPassWord() {
		return targetPassWord;
	}

	public void setTargetPassWord(String targetPassWord) {
		this.targetPassWord = targetPassWord;
	}

	public String getTargetDataBase() {
		return targetDataBase;
	}

	public void setTargetDataBase(String targetDataBase) {
		this.targetDataBase = targetDataBase;
	}

	public String getTargetSysUserName() {
		return targetSysUserName;
	}

	public void setTargetSysUserName(String targetSysUserName) {
		this.targetSysUserName = targetSysUserName;
	}

	public String getTargetSysPassWord() {
		return targetSysPassWord;
	}

	public void setTargetSysPassWord(String targetSysPassWord) {
		this.targetSysPassWord = targetSysPassWord;
	}

	public String getTargetTableSpace() {
		return targetTableSpace;
	}

	public void setTargetTableSpace(String targetTableSpace) {
		this.targetTableSpace = targetTableSpace;
	}

	public String getFileDirectory() {
		return fileDirectory;
	}

	/**
	 * Paths are joined with a backslash, so give the directory without a trailing separator. For
	 * example, C:\work\bat gives C:\work\bat\createUser.bat.
	 */
	public void setFileDirectory(String fileDirectory) {
		this.fileDirectory = fileDirectory;
	}

	public String getSourceFrameworkUserName() {
		return sourceFrameworkUserName;
	}

	public void setSourceFrameworkUserName(String sourceFrameworkUserName) {
		this.sourceFrameworkUserName = sourceFrameworkUserName;
	}

	public String getSourceFrameworkPassWord() {
		return sourceFrameworkPassWord;
	}

	public void setSourceFrameworkPassWord(String sourceFrameworkPassWord) {
		this.sourceFrameworkPassWord = sourceFrameworkPassWord;
	}

	public String getSourceFrameworkDatabase() {
		return sourceFrameworkDatabase;
	}

	public void setSourceFrameworkDatabase(String sourceFrameworkDatabase) {
		this.sourceFrameworkDatabase = sourceFrameworkDatabase;
	}

	public String getSourceIdseUserName() {
		return sourceIdseUserName;
	}

	public void setSourceIdseUserName(String sourceIdseUserName) {
		this.sourceIdseUserName = sourceIdseUserName;
	}

	public String getSourceIdsePassWord() {
		return sourceIdsePassWord;
	}

	public void setSourceIdsePassWord(String sourceIdsePassWord) {
		this.sourceIdsePassWord = sourceIdsePassWord;
	}

	public String getSourceIdseDatabase() {
		return sourceIdseDatabase;
	}

	public void setSourceIdseDatabase(String sourceIdseDatabase) {
		this.sourceIdseDatabase = sourceIdseDatabase;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * A non-null value makes getPdm load that exact version instead of the latest.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public String getSourceFrameworkSid() {
		return sourceFrameworkSid;
	}

	public void setSourceFrameworkSid(String sourceFrameworkSid) {
		this.sourceFrameworkSid = sourceFrameworkSid;
	}

	public String getSourceFrameworkPort() {
		return sourceFrameworkPort;
	}

	public void setSourceFrameworkPort(String sourceFrameworkPort) {
		this.sourceFrameworkPort = sourceFrameworkPort;
	}

	public String getSourceIdseSid() {
		return sourceIdseSid;
	}

	public void setSourceIdseSid(String sourceIdseSid) {
		this.sourceIdseSid = sourceIdseSid;
	}

	public String getSourceIdsePort() {
		return sourceIdsePort;
	}

	public void setSourceIdsePort(String sourceIdsePort) {
		this.sourceIdsePort = sourceIdsePort;
	}

	public String getTargetSid() {
		return targetSid;
	}

	public void setTargetSid(String targetSid) {
		this.targetSid = targetSid;
	}

	public String getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(String targetPort) {
		this.targetPort = targetPort;
	}

	public Boolean getIsSingle() {
		return isSingle;
	}

	/**
	 * Setting this to true skips both exports in createTable and the SQL regeneration in
	 * createTableByIdse.
	 */
	public void setIsSingle(Boolean isSingle) {
		this.isSingle = isSingle;
	}

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	/**
	 * The format needs three %s slots, filled in the order host, port, SID.
	 */
	public void setJdbcUrlFormat(String jdbcUrlFormat) {
		this.jdbcUrlFormat = jdbcUrlFormat;
	}

	public Boolean getIscreateTableByPdm(){
		return iscreateTableByPdm;
	}

	/**
	 * When set to false, createTableByPdm writes its SQL file but does not run it.
	 */
	public void setIscreateTableByPdm(Boolean iscreateTableByPdm){
		this.iscreateTableByPdm = iscreateTableByPdm;
	}

}
