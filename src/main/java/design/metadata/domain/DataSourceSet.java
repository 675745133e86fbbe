/*
 * JPA entity in table DM_DATASOURCESET for one node in a tree of data sources: a category folder,
 * a structured database, or an unstructured source (local files, FTP or MongoDB), with type and
 * unstructuredType choosing the kind. The named queries load nodes by owner, name plus owner,
 * module or type, and sort them by parentId (a null parentId counts as 0) and then by id. Some
 * accessors derive values from others: getDriveName fills in a default driver from dbType,
 * setDriveName sets dbType from the driver name, and getConnectUrl builds a JDBC URL from host,
 * port and dbName. getFtpUtils turns an FTP node into an FtpUtils. The children list is not stored
 * in the database; callers build the tree with setChildren.
 */
package design.metadata.domain;

import design.metadata.FtpUtils;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import mda.metadata.enums.DbType;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "DM_DATASOURCESET")
@NamedQueries({
		// nvl turns a null parentId into 0, so rows without a parent are still sorted and are not
		// dropped. getDataSourceItem returns only rows whose parentId is greater than 0.
		@NamedQuery(name = "dataSourceSet.getDataSourceByName", query = "from DataSourceSet t where t.owner = :owner order by nvl(t.parentId, 0), t.id"),
		@NamedQuery(name = "dataSourceSet.getDataSourceByNameOwner", query = "from DataSourceSet t where t.dataName = :dataName and t.owner = :owner order by nvl(t.parentId, 0), t.id"),
		@NamedQuery(name = "dataSourceSet.getDataSource", query = "from DataSourceSet t where t.moduleId = :moduleId order by nvl(t.parentId, 0), t.id"),
		@NamedQuery(name = "dataSourceSet.getDataSourceByCategory", query = "from DataSourceSet t where t.type = :type order by nvl(t.parentId, 0), t.id"),
		@NamedQuery(name = "dataSourceSet.getDataSourceItem", query = "from DataSourceSet t where t.parentId>0") })
public class DataSourceSet implements Serializable {
    private static final long serialVersionUID = 3682251781517138690L;
    // Codes kept in the type field; getConnectUrl and getFtpUtils compare them with equals, so
    // they must match exactly.
    public final static String TYPE_CATEGORY = "1";
    public final static String TYPE_STRUCTURED = "2";
    public final static String TYPE_UNSTRUCTURED = "3";

    // Codes kept in unstructuredType. getFtpUtils acts only on UNSTRUCTURED_TYPE_FTP.
    public final static String UNSTRUCTURED_TYPE_LOCAL = "0";
    public final static String UNSTRUCTURED_TYPE_FTP = "1";
    public final static String UNSTRUCTURED_TYPE_MONGODB = "2";
    // The String key comes from the generator registered under the name system-uuid.
    @Id
    @GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
    @GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
    private String id;
    // Together with owner, this is the lookup key of the getDataSourceByNameOwner query.
    private String dataName;
    // 数据库类型
    private DbType dbType = DbType.ORACLE;
    // 连接驱动名称
    private String driveName;
    // 非结构化数据路径
    private String src;
    // 用户名称
    private String userName;
    // 密码
    private String password;
    // 所属人
    private String owner;
    // 图标路径
    private String icon;
    // 1-目录，2-结构化数据，3-非结构化数据
    private String type;
    // 非结构化数据类型：0-本地文件，1-FTP服务器
    private String unstructuredType;
    // 父目录ID
    private String parentId;
    // 描述
    private String description;
    // 数据库名称
    private String dbName;
    // 数据库服务器地址
    private String ipAddress;
    // 数据库服务器端口号
    private String port;
    // 数据库实例连接
    private String dbLink;
    // sysPassword
    private String sysPassword;
    // 表空间名
    private String spaceName;
    // 是否锁定
    private Boolean isLock;
    // 置于业务单元（线）下 业务域
    private String moduleId;
    // 链接url
    @Transient
    private String connectUrl;

    // Not persisted, so it is null after loading until a caller sets it.
    @Transient
    private List<DataSourceSet> children;

    /**
     * 根据配置拼接connectUrl
     * 
     * @return
     */
    public String getConnectUrl() {
        // A URL that was set and is not blank always wins; null, empty or whitespace-only values
        // go on to derivation.
        if (StringUtils.isBlank(connectUrl)) {
            // Only structured sources get a URL. Categories and unstructured sources return "".
            if (TYPE_STRUCTURED.equals(type)) {
                // getDriveName may write a default driver into driveName as a side effect. The
                // match ignores case here.
                if (StringUtils.isNotBlank(getDriveName())
                        && getDriveName().toLowerCase().indexOf("oracle") != -1) {
                    // Example: host dbhost, port 1521, dbName ORCL gives
                    // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=dbhost)(PORT=1521))(CONNECT_DATA=(SERVER=DEDICATED)(SID=ORCL))).
                    // A null field is appended as the text "null".
                    return new StringBuilder("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=")
                            .append(ipAddress).append(")(PORT=").append(port)
                            .append("))(CONNECT_DATA=(SERVER=DEDICATED)(SID=").append(dbName)
                            .append(")))").toString();
                } else if (StringUtils.isNotBlank(getDriveName())
                        && getDriveName().toLowerCase().indexOf("mysql") != -1) {
                    return new StringBuilder("jdbc:mysql://").append(getIpAddress()).append(":")
                            .append(port).append("/").append(getDbName())
                            .append("?pinGlobalTxToPhysicalConnection=true").toString();
                }
            }
        } else {
            return connectUrl;
        }
        // Reached for non-structured types and for drivers that contain neither "oracle" nor
        // "mysql".
        return "";
    }
    // Returns a new FtpUtils on each call, built from this record's host, port, credentials and
    // src directory.
    public FtpUtils getFtpUtils() {
		if (TYPE_UNSTRUCTURED.equals(type) && UNSTRUCTURED_TYPE_FTP.equals(unstructuredType)) {
			FtpUtils fh = new FtpUtils();
			fh.setIp(ipAddress);
			// port must hold digits. A null or non-numeric value makes Integer.parseInt throw
			// NumberFormatException.
			fh.setPort(Integer.parseInt(port));
			fh.setUsername(userName);
			fh.setPassword(password);
			fh.setFiledir(src);
			return fh;
		}
		// Every other kind of source gets null, so callers must check before they use the result.
		return null;
	}
	/**
	 * 获得数据表所属的用户
	 * 
	 * @return
	 */
	public String getTableScheme() {
		// getDbType() is called with equals, so dbType must not be null here.
		if (getDbType().equals(DbType.ORACLE)) {
			// The Oracle schema is the upper-cased user name, and the MySQL schema is the
			// upper-cased database name. Any other type gives "".
			return getUserName().toUpperCase();
		} else if (getDbType().equals(DbType.MYSQL)) {
			return getDbName().toUpperCase();
		}
		return "";
	}

    public String getDriveName() {
        // A blank driver name is replaced by the default for dbType and kept in the field. For
        // other database types it stays blank.
        if (StringUtils.isBlank(driveName)) {
            if (DbType.ORACLE.equals(getDbType())) {
                driveName = "oracle.jdbc.driver.OracleDriver";
            } else if (DbType.MYSQL.equals(getDbType())) {
                driveName = "com.mysql.jdbc.Driver";
            }
        }
        return driveName;
    }

    // Matching here is case-sensitive ("Oracle", "mysql"). For example,
    // oracle.jdbc.driver.OracleDriver sets ORACLE and com.mysql.jdbc.Driver sets MYSQL; any other
    // name leaves dbType as it was.
    public void setDriveName(String driveName) {
        this.driveName = driveName;
        if (StringUtils.isNotBlank(driveName)) {
            if (driveName.indexOf("Oracle") != -1) {
                dbType = DbType.ORACLE;
            } else if (driveName.indexOf("mysql") != -1) {
                dbType = DbType.MYSQL;
            }
        }
    }

    // A non-blank value overrides the derived URL in getConnectUrl. Setting it to blank brings
    // derivation back.
    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIsLock() {
        return isLock;
    }

    public void setIsLock(Boolean isLock) {
        this.isLock = isLock;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getSysPassword() {
        return sysPassword;
    }

    public void setSysPassword(String sysPassword) {
        this.sysPassword = sysPassword;
    }

    public DbType getDbType() {
        return dbType;
    }

    // driveName is not changed here, so a driver that was already set stays even if it belongs to
    // the old type.
    public void setDbType(DbType dbType) {
        this.dbType = dbType;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getDbLink() {
        return dbLink;
    }

    public void setDbLink(String dbLink) {
        this.dbLink = dbLink;
    }

    public List<DataSourceSet> getChildren() {
        return children;
    }

    public void setChildren(List<DataSourceSet> children) {
        this.children = children;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnstructuredType() {
        return unstructuredType;
    }

    public void setUnstructuredType(String unstructuredType) {
        this.unstructuredType = unstructuredType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

}
