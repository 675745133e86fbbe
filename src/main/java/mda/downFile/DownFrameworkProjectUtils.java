/*
 * Copies a project folder and then rewrites chosen files inside the copy. projectReplace walks the
 * tree and picks files by exact name. Some files get placeholder text replaced line by line
 * through readFile and writeFile. Others are rebuilt whole from a FreeMarker template by
 * createSourceFile, and a few get both, in a set order. The instance fields (feature switches,
 * data-source values, bean and entity lists, template folder) feed both paths, so set them before
 * calling projectReplace. readFile also edits entityList while merging entities into an XML file,
 * so that list changes from one file to the next.
 */
package mda.downFile;

import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DownFrameworkProjectUtils {
	private String projectId;

	private List<Bean> remoteList;// remoting-config.xml生成参数
	private List<Bean> mxmlList;// .actionScriptProperties生成参数
	private List<Bean> beanList;// spring-mda.xml生成参数
	private List<Bean> vdmList;// struts-config.xml生成参数
	private String textPath;
	private String topwayProjectPath;
	private String topwayUrl;//数据源URL
	/**
	 * A HashMap so that templates can read entries by key. Each setter writes the map entry and
	 * the field together. Each getter reads only the map, and String.valueOf turns a missing entry
	 * into the text "null": getDao() on a new Bean returns "null", not null.
	 */
	public class Bean extends HashMap
	{
		private String version;
		private String remark;
		private String service;
		private String dao;
		public String getService() {
			return String.valueOf(get("service"));
		}
		public void setService(String service) {
			this.put("service",service);
			this.service = service;
		}
		public String getDao() {
			return String.valueOf(get("dao"));
		}
		public void setDao(String dao) {
			this.put("dao",dao);
			this.dao = dao;
		}
		public String getRemark() {
			return String.valueOf(get("remark"));
		}
		public void setRemark(String remark) {
			this.put("remark",remark);
			this.remark = remark;
		}
		public String getVersion() {
			return String.valueOf(get("version"));
		}
		public void setVersion(String version) {
			this.put("version",version);
			this.version = version;
		}
		
	}
	private String topwayPort = "1521";//数据源数据库端口号
	private String topwayDataBase = "orcl";//数据库数据库名
	private String topwayUser;//数据源登录帐户
	private String topwayPsw;//数据源登录密码
	private String topwaySysPsw;//数据库SYS密码
	/**
	 * These switches are compared with equals("true"), so any other text, such as "TRUE" or null
	 * in the context, counts as off.
	 */
	private String  isFlex = "true";
	private String  hasRight = "true";
	private String  hasBpm = "true";
	private String  hasLog = "true";
	private String  hasCode = "true";
	private String  hasOnline = "true";
	private String  hasJta = "false";//是否启用分布式事务
	/**
	 * Folder that createSourceFile loads every .ftl template from; projectReplace passes it on
	 * each call.
	 */
	private String  templateSource = "E:\\myWorkspace\\AdobeFlashBuilder4.7\\svnWebTest\\src\\";
	/**
	 * readFile removes entries from this list when a class is already listed, so the same list
	 * object is smaller after each file it processes.
	 */
	private List<String> entityList;
	
	
	
	/**
	 * Fills a sample bean list and entity list on an instance, then copies a folder. The static
	 * copy does not read those instance lists.
	 */
	public static void main(String[] args) throws Exception{
		DownFrameworkProjectUtils pro = new DownFrameworkProjectUtils();	
		List<String> entityList = new ArrayList<String>();
		List<Bean> beanList = new ArrayList<Bean>();
		Bean bean = pro.new Bean();
		bean.setRemark("公告管理");
		bean.setDao("com.gdtopway.framework.example.dao.impl.BulletinDAO");
		bean.setService("com.gdtopway.framework.example.service.impl.BulletinService");
		beanList.add(bean);
		pro.setBeanList(beanList);
		entityList.add("com.gdtopway.framework.basic.domain.Code");
		pro.setEntityList(entityList);
		copyProject("e:\\Framework-flex1.3.1","e:\\Framework-flex1.3.1Test");
	}
	
	/**
	* @param fromPath 源文件夹路径
	* @param toPath 目标文件夹路径
	*/
	public static String copyProject(String fromPath,String toPath) throws Exception{
		File myPrject = new File(fromPath);
		File newPrject = new File(toPath);
		// Copies the whole tree, including subfolders. Any I/O failure is thrown to the caller, so
		// the fixed return text is reached only on success.
		FileUtils.copyDirectory(myPrject, newPrject);
		return "sucess";
	}

	
	/**
	* @param context 参数上下文
	* @param templateDirectoryPath 模板所在文件夹路径
	* @param templateName 模板名称
	* @param outPutPath 需产生的文件路径
	*/
	public void createSourceFile(Map context,String templateDirectoryPath,String templateName,String outPutPath) throws Exception{
		// A new Configuration is made on every call, so templates are loaded from
		// templateDirectoryPath each time and nothing is cached between files.
		Configuration cfg = new Configuration();
		cfg.setDirectoryForTemplateLoading(new File(templateDirectoryPath));
		Template t = cfg.getTemplate(templateName,"UTF-8");
		// FileOutputStream truncates the target, so the file's old content is replaced by the
		// template output. That is why callers pass the same path they just read.
		OutputStreamWriter out = new OutputStreamWriter( new FileOutputStream(outPutPath),"UTF-8");
        // Each key of context becomes a top-level template variable, e.g. context "hasJta" ->
        // "false" is read in the template as ${hasJta}.
        Environment env = t.createProcessingEnvironment( context, out );
        env.setOutputEncoding("UTF-8");
        env.process();
        out.close();
	}
	
	
	/**
	* @param project 需处理的工程文件夹
	* @param targetName 需替换的名称
	* @param replaceName 替换后的名称
	*/
	public void projectReplace(File project,String targetName,String replaceName) throws Exception{
		// The context is rebuilt on each call, including each recursive call. Keys added for one
		// file (mxmlList, vdmList, beanList, remoteList and the spring-core keys) therefore stay
		// only for later files in the same folder.
		Map context = new HashMap();
		context.put("hasRight",getHasRight());
		context.put("hasBpm",getHasBpm());
		context.put("hasLog",getHasLog());
		context.put("hasCode",getHasCode());
		context.put("hasOnline",getHasOnline());
		context.put("hasJta",getHasJta());
		// Under the key "struts" the templates get the isFlex value, not a separate setting.
		context.put("struts",isFlex);
		if(project.isDirectory())
		{
			File[] fList = project.listFiles();
			for(int j=0;j<fList.length;j++)
			{
				if(fList[j].isDirectory())
				{
					String bigPath = fList[j].getPath();
					// Subfolders are handled depth-first as they are met, before the remaining
					// files of this folder.
					projectReplace(fList[j],targetName,replaceName);
				}
				else
				{
					System.out.println(fList[j].getName());
					// The name is wrapped in commas before the lookup, so only whole entries
					// match. ".project" finds ",.project,", but a file named "project" or
					// "myweb.xml" matches nothing.
					if(fList[j].canWrite()&&rFileName.indexOf(","+fList[j].getName()+",")!=-1)
					{
						StringBuffer  source = readFile(fList[j],targetName,replaceName);
						// readFile returns an empty buffer when no line was changed; the file is then
						// left as it is.
						if(!String.valueOf(source).equals(""))
						{
							writeFile(fList[j],source);
						}

						// web.xml gets placeholder replacement first and then template output over
						// the same path. The template result is what remains in the file.
						if(fList[j].getName().equals("web.xml"))
						{
							if(getIsFlex().equals("true"))
							{
								createSourceFile(context,templateSource,"web.ftl",fList[j].getAbsolutePath());
							}
							else
								createSourceFile(context,templateSource,"strutsweb.ftl",fList[j].getAbsolutePath());
						}
						if(fList[j].getName().equals(".actionScriptProperties")&&isFlex.equals("true"))
						{
							// Putting the text "${PROJECT_FRAMEWORKS}" under that key makes a
							// template reference to it print the same text back, so the generated
							// file keeps that expression.
							context.put("PROJECT_FRAMEWORKS","${PROJECT_FRAMEWORKS}");
							context.put("SDK_THEMES_DIR","${SDK_THEMES_DIR}");
							context.put("mxmlList",getMxmlList());
							createSourceFile(context,templateSource,"actionScriptProperties.ftl",fList[j].getAbsolutePath());
						}
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("applicationContext.xml"))
					{
						context.put("struts", isFlex);
						createSourceFile(context,templateSource,"applicationContext.ftl",fList[j].getAbsolutePath());
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("struts.xml"))
					{
						createSourceFile(context,templateSource,"struts.ftl",fList[j].getAbsolutePath());
					}

					// This chain is separate from the one above, so a file is checked against
					// both. Each .ftl choice depends only on the file name and, for some, on the
					// isFlex switch.
					if(fList[j].canWrite()&&fList[j].getName().equals("applicationContextTest.xml"))
					{
						createSourceFile(context,templateSource,"applicationContextTest.ftl",fList[j].getAbsolutePath());
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("spring-rightTest.xml"))
					{
						if(getIsFlex().equals("true"))
							createSourceFile(context,templateSource,"spring-rightFlexTest.ftl",fList[j].getAbsolutePath());
						else
							createSourceFile(context,templateSource,"spring-rightJspTest.ftl",fList[j].getAbsolutePath());
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("spring-bpmTest.xml"))
					{
						if(getIsFlex().equals("true"))
							createSourceFile(context,templateSource,"spring-bpmFlexTest.ftl",fList[j].getAbsolutePath());
						else
							createSourceFile(context,templateSource,"spring-bpmJspTest.ftl",fList[j].getAbsolutePath());
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("spring-right.xml"))
					{
						if(getIsFlex().equals("true"))
							createSourceFile(context,templateSource,"spring-rightFlex.ftl",fList[j].getAbsolutePath());
						else
						{
							// vdmList is added only on the non-isFlex branch here;
							// struts-config.xml adds it again on its own branch.
							context.put("vdmList",getVdmList());
							createSourceFile(context,templateSource,"spring-rightJsp.ftl",fList[j].getAbsolutePath());
						}
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("struts-config.xml"))
					{
						context.put("vdmList",getVdmList());
						createSourceFile(context,templateSource,"struts-config.ftl",fList[j].getAbsolutePath());
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("spring-bpm.xml"))
					{
						if(getIsFlex().equals("true"))
							createSourceFile(context,templateSource,"spring-bpmFlex.ftl",fList[j].getAbsolutePath());
						else
							createSourceFile(context,templateSource,"spring-bpmJsp.ftl",fList[j].getAbsolutePath());
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("spring-core.xml"))
					{
						// Keys without dots map to dotted property expressions. The template can
						// then print those expressions as literal text instead of FreeMarker
						// reading them as nested lookups.
						context.put("resourcedefaultDSdriverPropertiesURL","${resource.defaultDS.driverProperties.URL}");
						context.put("resourcedefaultDSdriverPropertiesuser","${resource.defaultDS.driverProperties.user}");
						context.put("resourcedefaultDSdriverPropertiespassword","${resource.defaultDS.driverProperties.password}");
						context.put("resourcedefaultDSminPoolSize","${resource.defaultDS.minPoolSize}");
						context.put("resourcedefaultDSclassName","${resource.defaultDS.className}");
						context.put("resourcedefaultDSmaxPoolSize","${resource.defaultDS.maxPoolSize}");
						context.put("resourceframeworkDSdriverPropertiesuser","${resource.frameworkDS.driverProperties.user}");
						context.put("resourceframeworkDSdriverPropertiespassword","${resource.frameworkDS.driverProperties.password}");
						context.put("resourceframeworkDSdriverPropertiesURL","${resource.frameworkDS.driverProperties.URL}");
						context.put("resourceframeworkDSminPoolSize","${resource.frameworkDS.minPoolSize}");
						context.put("resourceframeworkDSclassName","${resource.frameworkDS.className}");
						context.put("resourceframeworkDSmaxPoolSize","${resource.frameworkDS.maxPoolSize}");
						createSourceFile(context,templateSource,"spring-core.ftl",fList[j].getAbsolutePath());
					}
					else if(isFlex.equals("true")&&fList[j].canWrite()&&fList[j].getName().equals("persistence.xml"))
					{
						context.put("struts", isFlex);
						createSourceFile(context,templateSource,"persistence.ftl",fList[j].getAbsolutePath());
						// Order matters here: the template is written first, and readFile then
						// fills placeholders and the entity list in that fresh output. The other
						// order would let the template erase the replacements.
						StringBuffer  source = readFile(fList[j],targetName,replaceName);
						if(!String.valueOf(source).equals(""))
						{
							writeFile(fList[j],source);
						}
					}
					else if(fList[j].canWrite()&&fList[j].getName().equals("spring-mda.xml"))
					{
						// A null list is replaced by an empty one and stored, so the template
						// always gets a list and later calls reuse it.
						if(getBeanList()==null)
							setBeanList(new ArrayList());
						context.put("beanList",getBeanList());
						createSourceFile(context,templateSource,"spring-mda.ftl",fList[j].getAbsolutePath());
					} 
					else if(fList[j].canWrite()&&fList[j].getName().equals("remoting-config.xml"))
					{
						// Same null-to-empty step as for beanList, for the list passed to
						// remoting-config.ftl.
						if(getRemoteList()==null)
							setRemoteList(new ArrayList());
						context.put("remoteList",getRemoteList());
						createSourceFile(context,templateSource,"remoting-config.ftl",fList[j].getAbsolutePath());
					} 
				}
			} 
		}
	}
	private String  frameworkName = "Framework-flex1.3.1";
	/**
	 * Comma-delimited list of file names, with a leading and trailing comma, that get line
	 * replacement in projectReplace.
	 */
	String  rFileName = ",login.htm,weblogic.xml,path.properties,.actionScriptProperties,bitronix-datasources.properties,.classpath,.flexProperties,.project,org.eclipse.wst.common.component,web.xml,closeIE.js,";
	
	/**
	 * @param file 读入文件的路径
	 */
	public StringBuffer readFile(File file,String targetName,String replaceName) throws Exception
	{ 
	 	// Returns the whole file with changed lines, every line ending in "\r\n". It returns an
	 	// empty buffer when no line matched, which is the signal projectReplace checks before
	 	// writing. Only the first matching branch applies to a line, so a line holding two
	 	// different tokens gets only the earlier branch's replacement.
	 	InputStream in = null; 
		InputStreamReader reader = null; 
		BufferedReader br=null;

		try 
		{ 
			in = new FileInputStream(file); 
			reader = new InputStreamReader(in,"UTF-8"); 
			br = new BufferedReader(reader); 
			StringBuffer stringBuffer = new StringBuffer(); 
		 	Boolean isWrite = false;
			String data = null;
			while ((data = br.readLine()) != null) 
			{ 
				//替换内容
				if(data.indexOf(targetName)!=-1&&data.indexOf("TopwayProjectPath")==-1)
				{
					// replaceAll reads targetName as a regular expression and replaceName as a
					// replacement pattern. A "." in targetName matches any character, and "$" or
					// "\" in replaceName have special meaning.
					stringBuffer.append(data.replaceAll(targetName,replaceName)+"\r\n");
					isWrite = true;
					System.out.println(file.getName());
				}
				else if(data.indexOf("TopwayProjectPath")!=-1||data.indexOf(targetName)!=-1)
				{
					// quoteReplacement keeps the path literal. Without it a Windows path such as
					// "E:\work" would lose its backslash and become "E:work", because "\" escapes
					// the next character in a replacement.
					stringBuffer.append(data.replaceAll("TopwayProjectPath",Matcher.quoteReplacement(topwayProjectPath)).replaceAll(targetName,replaceName)+"\r\n");
					isWrite = true;
					System.out.println(file.getName());
				}
				else if(data.indexOf("topwaymdaprojectId")!=-1)
				{
					// projectId must be set before this runs: a null replacement makes replaceAll
					// throw, and readFile rethrows it.
					data = data.replaceAll("topwaymdaprojectId",getProjectId());
					stringBuffer.append(data+"\r\n");
					isWrite = true;
					System.out.println(file.getName());
				}
				else if(data.indexOf("TopwayUrl")!=-1)
				{
					// Port and database name are substituted only on lines that also contain the
					// URL token.
					data = data.replaceAll("TopwayPort",topwayPort);
					data = data.replaceAll("TopwayDataBase",topwayDataBase);
					stringBuffer.append(data.replaceAll("TopwayUrl",topwayUrl)+"\r\n");
					isWrite = true;
					System.out.println(file.getName());
				}
				else if(data.indexOf("TopwayUser")!=-1)
				{
					// topwayUser is passed without quoteReplacement, so "$" or "\" in the user
					// name are read as replacement syntax.
					stringBuffer.append(data.replaceAll("TopwayUser",topwayUser)+"\r\n");
					isWrite = true;
					System.out.println(file.getName());
				}
				else if(data.indexOf("TopwayUser")!=-1)
				{
					stringBuffer.append(data.replaceAll("TopwayUser",topwayUser)+"\r\n");
					isWrite = true;
					System.out.println(file.getName());
				}
				else if(data.indexOf("TopwayPsw")!=-1)
				{
					stringBuffer.append(data.replaceAll("TopwayPsw",Matcher.quoteReplacement(topwayPsw))+"\r\n");
					isWrite = true;
					System.out.println(file.getName());
				}
				else if(data.indexOf("TopwaySysPsw")!=-1)
				{
					stringBuffer.append(data.replaceAll("TopwaySysPsw",Matcher.quoteReplacement(topwaySysPsw))+"\r\n");
					isWrite = true;
					System.out.println(file.getName());
				}
				else if(data.indexOf("<!-- mda dataview begin -->")!=-1)
				{
					String apendData = null;
					SAXReader xmlReader =null;
					Document doc=null;
					Element root=null;
					ArrayList<Element> classList=null;
					ArrayList list = null;
					 xmlReader = new SAXReader();
				     doc = xmlReader.read(file.getAbsolutePath());
					 root = doc.getRootElement();
					 classList  = new ArrayList<Element>();
					 list = getElementsByName(classList,root,"class");
					if(list!=null && list.size()>0)
					{
						for (Iterator iterator = list.iterator(); iterator.hasNext();) 
						{
							Element element = (Element) iterator.next();
							// A class found under an element whose name attribute is not
							// "framework" is dropped from entityList so that it is not added
							// twice.
							if(!element.getParent().attribute("name").getText().equals("framework"))
							{
								if(entityList!=null&& getEntityList().contains(element.getText()))
									getEntityList().remove(element.getText());
							}
						}
					}
					// The marker line is kept, and new lines follow it, so later runs can find the
					// marker again.
					stringBuffer.append(data+"\r\n");
					if(entityList!=null&&entityList.size()>0)
					{
						for(String entit:getEntityList())
						{
							apendData = new String(data);
							// Each entity line copies the marker line's indentation: "    <!-- mda
							// dataview begin -->" with entity "a.B" becomes "
							// <class>a.B</class>".
							apendData = apendData.replaceAll("<!-- mda dataview begin -->","<class>"+entit+"</class>")+"\r\n";
							stringBuffer.append(apendData);
						}
					}
					isWrite = true;
					System.out.println(file.getName());
				}
				else
					stringBuffer.append(data+"\r\n");
			} 
			br.close(); 
			reader.close(); 
			in.close(); 
			// An unchanged file yields an empty buffer, not its text, so the caller can skip
			// rewriting it.
			if(!isWrite)
				return new StringBuffer("");
			return stringBuffer; 
		} 
		catch (Exception e) 
		{
			try
			{
				br.close(); 
				reader.close(); 
				in.close(); 
			}
			catch(Exception f)
			{
				f.printStackTrace();
			}
			// A file that could not be read or filled in stops the replacement, rather than
			// being left with its placeholders.
			throw e;
		} 
	}

	
	
	/**
	 * @param file 写入的文件
	 * @param source 写入文件的内容
	 */
	public void writeFile(File file,StringBuffer source) 
	{ 
	 	// Rewrites the file in UTF-8 from the buffer. Lines are split by readLine and written with
	 	// println, so the "\r\n" endings from readFile become the platform's line separator.
	 	// Errors are printed and not thrown, so the caller cannot tell whether the write
	 	// succeeded.
	 	OutputStream out = null; 
		OutputStreamWriter writer = null; 
		BufferedWriter bw = null;
		BufferedReader br = null;
		String data = null;
		try 
		{ 
			// Deleting and recreating gives an empty file before writing; opening with append
			// false would also truncate it.
			file.delete();
			file.createNewFile();
			
			out = new FileOutputStream(file,false); 
			writer = new OutputStreamWriter(out,"UTF-8"); 
			bw = new BufferedWriter(writer);
			// Auto-flush makes each println reach the file at once, before the streams are closed
			// in finally.
			PrintWriter pw = new PrintWriter(bw,true); 
			br = new BufferedReader(new StringReader(String.valueOf(source)));
			while ((data = br.readLine()) != null) 
			{
				pw.println(data);
			}
		} 
		catch (Exception e) 
		{
			try
			{
				br.close(); 
				writer.close(); 
				out.close();
			}
			catch(Exception f)
			{
				f.printStackTrace(); 
			}
			e.printStackTrace(); 
		} 
		finally
		{
			try
			{
				br.close(); 
				writer.close(); 
				out.close();
			}
			catch(IOException f)
			{
				f.printStackTrace(); 
			}
		}
	}
	
	   //遍历子节点
    public  ArrayList getElementsByName(ArrayList elementName,Element top, String name){ 
		// Pre-order walk: the node itself is tested first, case-insensitively, then each child in
		// document order, all added to the same list that is returned. For name "class", both
		// <class> and <Class> are collected.
		if(top.getName().equalsIgnoreCase(name))
		   elementName.add(top);
        Iterator iter = top.elementIterator();
		// A leaf ends the recursion here.
		if(!iter.hasNext())
			return elementName;
        Element sub;  
        while(iter.hasNext()){  
            sub = (Element) iter.next();               
            getElementsByName(elementName,sub,name);  
        }  
		return elementName;
    }  

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTextPath() {
		return textPath;
	}

	public void setTextPath(String textPath) {
		this.textPath = textPath;
	}
	public String getHasRight() {
		return hasRight;
	}

	public void setHasRight(String hasRight) {
		this.hasRight = hasRight;
	}
	public String getHasBpm() {
		return hasBpm;
	}

	public void setHasBpm(String hasBpm) {
		this.hasBpm = hasBpm;
	}
	public String getHasLog() {
		return hasLog;
	}

	public void setHasLog(String hasLog) {
		this.hasLog = hasLog;
	}
	public String getHasCode() {
		return hasCode;
	}

	public void setHasCode(String hasCode) {
		this.hasCode = hasCode;
	}
	public String getHasOnline() {
		return hasOnline;
	}

	public void setHasOnline(String hasOnline) {
		this.hasOnline = hasOnline;
	}

	public String getHasJta() {
		return hasJta;
	}

	public void setHasJta(String hasJta) {
		this.hasJta = hasJta;
	}

	/**
	 * Returns the live list, not a copy; changes made by readFile show through it.
	 */
	public List<String> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<String> entityList) {
		this.entityList = entityList;
	}

	public String getIsFlex() {
		return isFlex;
	}

	public void setIsFlex(String isFlex) {
		this.isFlex = isFlex;
	}

	/**
	 * May be null until set; projectReplace stores an empty list when it finds spring-mda.xml with
	 * none set.
	 */
	public List<Bean> getBeanList() {
		return beanList;
	}

	public void setBeanList(List<Bean> beanList) {
		this.beanList = beanList;
	}

	public String getTemplateSource() {
		return templateSource;
	}

	public void setTemplateSource(String templateSource) {
		this.templateSource = templateSource;
	}

	/**
	 * Placed in the template context only for .actionScriptProperties when isFlex is "true".
	 */
	public List<Bean> getMxmlList() {
		return mxmlList;
	}

	public void setMxmlList(List<Bean> mxmlList) {
		this.mxmlList = mxmlList;
	}

	public List<Bean> getRemoteList() {
		return remoteList;
	}

	public void setRemoteList(List<Bean> remoteList) {
		this.remoteList = remoteList;
	}

	public String getTopwayUrl() {
		return topwayUrl;
	}

	public void setTopwayUrl(String topwayUrl) {
		this.topwayUrl = topwayUrl;
	}

	public String getTopwayUser() {
		return topwayUser;
	}

	public void setTopwayUser(String topwayUser) {
		this.topwayUser = topwayUser;
	}

	public String getTopwayPsw() {
		return topwayPsw;
	}

	public void setTopwayPsw(String topwayPsw) {
		this.topwayPsw = topwayPsw;
	}

	public String getTopwayProjectPath() {
		return topwayProjectPath;
	}

	public void setTopwayProjectPath(String topwayProjectPath) {
		this.topwayProjectPath = topwayProjectPath;
	}

	public String getTopwayPort() {
		return topwayPort;
	}

	public void setTopwayPort(String topwayPort) {
		this.topwayPort = topwayPort;
	}

	public String getTopwayDataBase() {
		return topwayDataBase;
	}

	public void setTopwayDataBase(String topwayDataBase) {
		this.topwayDataBase = topwayDataBase;
	}

	public String getFrameworkName() {
		return frameworkName;
	}

	public void setFrameworkName(String frameworkName) {
		this.frameworkName = frameworkName;
	}

	/**
	 * Used by the spring-right.xml template on the non-isFlex branch and by the struts-config.xml
	 * template.
	 */
	public List<Bean> getVdmList() {
		return vdmList;
	}

	public void setVdmList(List<Bean> vdmList) {
		this.vdmList = vdmList;
	}

	/**
	 * Substituted with quoteReplacement, so any characters in this value are written as they are.
	 */
	public String getTopwaySysPsw() {
		return topwaySysPsw;
	}

	public void setTopwaySysPsw(String topwaySysPsw) {
		this.topwaySysPsw = topwaySysPsw;
	}
}
