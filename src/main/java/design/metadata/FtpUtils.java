/*
 * Keeps one FTP client session for uploading, downloading, listing and deleting files in a
 * configured server directory. Settings come either from setConfigFile, which loads a properties
 * file, or from the setters. connectServer must run before any transfer method, because those
 * methods use the client field directly, and closeConnect logs out at the end. The working
 * directory is switched to filedir on connect and again before each upload, so upload names are
 * relative to it.
 */
package design.metadata;

import framework.common.tools.prop.PropertiesUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtils {
    private String username;
    private String password;
    private String ip;
    private int port;
    private static Properties property = null;
    private String configFile;
    private FTPClient ftpClient = null;
    /**
     * Remote directory used as the working directory; when it is empty, connectServer stays in the
     * login directory.
     */
    private String filedir;
    
    /**
     * Indexed by FTPFile's type constants (0 file, 1 directory, 2 symbolic link, 3 unknown) to
     * label entries in listRemoteFiles.
     */
    private final String[] FILE_TYPES = new String[]{"文件", "目录", "符号链接", "未知类型"};
	
    private static SimpleDateFormat dateFormat= new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
    
    
    /*
     * 配置文件对相关参数进行赋值
     * @param configFile
     */
    private void setArg(String configFile){
        // Each key is read in turn, and a missing key throws inside the try. Settings read before
        // it keep their new values and later ones keep their old values; for example, a file with
        // no port key leaves port at 0 and filedir unchanged.
        property = new Properties();
        try {
			username = PropertiesUtils.getProperties(PropertiesUtils.class.getClassLoader(),configFile).getProperty("username").toString(); 
			password = PropertiesUtils.getProperties(PropertiesUtils.class.getClassLoader(),configFile).getProperty("password").toString(); 
			ip = PropertiesUtils.getProperties(PropertiesUtils.class.getClassLoader(),configFile).getProperty("ip").toString(); 
			port = Integer.parseInt(PropertiesUtils.getProperties(PropertiesUtils.class.getClassLoader(),configFile).getProperty("port")); 
			filedir = PropertiesUtils.getProperties(PropertiesUtils.class.getClassLoader(),configFile).getProperty("filedir").toString(); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
	private  FTPClientConfig getFtpConfig(){
		// The Unix system type makes the client parse directory listings in Unix format.
		FTPClientConfig ftpConfig = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
		ftpConfig.setServerLanguageCode("ISO-8859-1");
		return ftpConfig;
	}
	
	
	/*** 
	 * 连接FTP
	 * @throws Exception
	 */
	public void connectServer() throws Exception{
		// A client is built only when none is held, so a call made while one is already set
		// returns without connecting.
		if(ftpClient == null){
			try{
				int reply;
				ftpClient = new FTPClient();
				ftpClient.configure(getFtpConfig());
				// fall back to the default FTP port when none is configured
				if (port > 0) {
					ftpClient.connect(ip, port);
				} else {
					ftpClient.connect(ip);
				}
				ftpClient.login(username, password);
				ftpClient.setDefaultPort(port);
				// Binary mode transfers files byte for byte, without line-ending conversion.
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				System.out.print(ftpClient.getReplyString());
				// The reply code checked is the one from the last command sent, the file type
				// request, not from connect or login.
				reply = ftpClient.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)){
					// After a refusal the client is disconnected but not nulled, and the refusal is
					// thrown to the caller.
					ftpClient.disconnect();
					throw new Exception("FTP server refused connection.");
				}
				if(StringUtils.isNotEmpty(filedir)){
					changeWorkingDirectory();
				}
			} catch (Exception e) {
				System.err.println("登录ftp服务器【"+ip+"】失败");
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/*
	 * 更改目录路径
	 */
	public void changeWorkingDirectory(){
		try {
			ftpClient.changeWorkingDirectory(filedir);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/*** 
	 * 上传Ftp文件  
	 * @param inputStream 上传的文件流
	 * @param newFileName 服务器上的文件名
	 */
	@SuppressWarnings("finally")
	public void uploadFile(InputStream inputStream, String newFileName){
		// Because of this directory change, the name given to storeFile is resolved against
		// filedir.
		changeWorkingDirectory();
		BufferedInputStream buffIn=null;
		try {
			buffIn=new BufferedInputStream(inputStream);
			// storeFile returns false on a negative server reply rather than throwing, so the
			// reply text is turned into an exception; callers receive any failure as a
			// RuntimeException.
			if (!ftpClient.storeFile(newFileName, buffIn)) {
				throw new IOException("FTP upload failed: " + ftpClient.getReplyString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally{
			try {
				if(buffIn!=null){
					buffIn.close();
				}
				// The caller's stream is closed here as well, even after a successful upload, so
				// the caller cannot reuse it afterwards.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*** 
	 * 下载文件 
	 * @param remoteFileName  --- FTP服务器上的相对路径  
	 * @param localFileName ---下载后保存到本地的路径 
	 */
	@SuppressWarnings("finally")
	public void loadFile(String remoteFileName, String localFileName) { 
		BufferedOutputStream buffOut = null;
		try { 
			//以下两行代码为防止FTP下载中文文件名是乱码   
			remoteFileName=new String(remoteFileName.getBytes("GBK"),"ISO-8859-1");   
			// Opening the output stream creates or truncates the local file before the transfer
			// starts, so a failed download still leaves that file behind.
			buffOut = new BufferedOutputStream(new FileOutputStream(localFileName));  
			// The control encoding stays GBK for every later command on this client, including
			// listings.
			ftpClient.setControlEncoding("GBK");  
			if (!ftpClient.retrieveFile(remoteFileName, buffOut)) {
				throw new IOException("FTP download failed: " + ftpClient.getReplyString());
			}
		} catch (Exception e) { 
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally { 
			try { 
				if (buffOut != null){
					buffOut.close(); 
				}
			} catch (Exception e) { 
				e.printStackTrace();
			} 
		} 
	} 
	

    /*
	 * 删除服务器端file对象的方法
	 */
	public void deleteFile(String filename){
		try {
			// The name is resolved against the server's current working directory.
			ftpClient.deleteFile(filename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/*** 
	 * 关闭链接 
	 */
	public void closeConnect() { 
		try {
			if(ftpClient != null) { 
				// Logout is sent before disconnecting; an error from either is only printed, and
				// the client field is kept.
				ftpClient.logout();
				ftpClient.disconnect();
				System.out.println("Ftp have closed");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	
	/*
	 * 获取目录中的文件列表
	 * 
	 * return List<Map> map<filename, filesize, uploadtime, filetype>, null when there are no files
	 */
	public List listRemoteFiles(String regStr){
		// The argument is passed to the server as the listing path. No matching entries gives
		// null, not an empty list. Each entry becomes a map; for example, a 2048-byte file gives
		// filesize "2 KB", uploadtime is a Date, and filetype is a label from FILE_TYPES. An
		// exception returns the entries gathered so far.
		Map map;
		List list = new ArrayList();
		try{
			ftpClient.setControlEncoding("GBK");
			FTPFile[] files = ftpClient.listFiles(regStr);
			
			if((files == null) || (files.length == 0)){
				  System.out.println("There has not any file!");
			      return null;
			}else{
				for(FTPFile file : files){
					if(file!= null){
						map = new HashMap();
						new String(file.getName().getBytes("GBK"),"iso-8859-1");
						String name  = file.getName();
						map.put("filename", name);
						map.put("filesize", FileUtils.byteCountToDisplaySize(file.getSize()));
						map.put("uploadtime", file.getTimestamp().getTime());
						map.put("filetype", FILE_TYPES[file.getType()]);
						list.add(map);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	public String getConfigFile() {
		return configFile;
	}

	/**
	 * Loads every connection setting from the named file at once, so when settings come from a
	 * file this must be called before connectServer.
	 */
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
		setArg(this.configFile);
	}

	public String[] getFILE_TYPES() {
		return FILE_TYPES;
	}

	public FTPClient getFtpClient() {
		return ftpClient;
	}

	public void setFtpClient(FTPClient ftpClient) {
		this.ftpClient = ftpClient;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Properties getProperty() {
		return property;
	}

	public void setProperty(Properties property) {
		FtpUtils.property = property;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFiledir() {
		return filedir;
	}

	public void setFiledir(String filedir) {
		this.filedir = filedir;
	}

	
}
