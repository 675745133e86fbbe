/*
 * Holds the rules for turning object and property names into physical table and column names, plus
 * the SQL type names used for each kind of property. Two shared instances are created on first
 * use. The default one has every flag "false" and no table prefix. The form one splits words,
 * upper-cases names and prefixes table names with FORM. transformName and transformTableName chain
 * spliteWord and then toUpper, so initProperty must run first to fill the flags they read.
 */
package mda.metadata.configuration;

import java.util.List;

import mda.metadata.entites.PdmConstraint;
import mda.metadata.entites.PdmIndex;
import mda.metadata.entites.PdmProperty;
import mda.metadata.utils.StringConvertUtils;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 *         <p>
 *         pdm的一些配置信息，定义对象名称转pdm时的一些规则信息
 *         </p>
 */
public class PdmConfiguration {
	
	/**
	 * Names that transformName returns as given, with no splitting or upper-casing; dataOwner
	 * stays dataOwner even on the form instance.
	 */
	private static String[] SPECIAL_PROPERTY = new String[]{"dataOwner"};
	
	private String[] ids;
	/**
	 * Flag fields hold text, and only the exact lowercase "true" turns a rule on, because the
	 * checks compare with Boolean.TRUE.toString().
	 */
	private String toUpper;//是否转换成大写
	private String spliteWord;//是否使用_符号分割每个单词，如：projectName-->PRPJECT_NAME
	private String setIdToPk;//属性中的id属性，是否设置为主键
	private String createIndex;//是否生成索引
	private String createForeignKey;//是否创建外键
	/**
	 * Null on the default instance, so transformTableName adds no prefix there.
	 */
	private String tablePrefix;
	
	/**
	 * SQL type names for string, boolean, integer and float properties, set to varchar, char, int
	 * and float by init4Mysql.
	 */
	private String typeString;
	private String typeBoolean;
	private String typeInteger;
	private String typeFloat;
	
	private PdmProperty pdmPropertyPk;
	
	private List<PdmConstraint> constraintFk;//外键索引
	private List<PdmIndex> pdmIndexs;//索引
	
	private static PdmConfiguration instance;
	
	private static PdmConfiguration formInstance;
	
	public static PdmConfiguration getInstance(){
		// Built once and then reused, so a setter call on it changes the rules for every caller
		// that shares it.
		if(instance==null){
			instance=new PdmConfiguration().initProperty();
		}
		return instance;
	}

	/**
	 * A shared instance of its own with the FORM prefix, word splitting and upper-casing.
	 */
	public static PdmConfiguration getFormInstance(){
		if(formInstance==null){
			formInstance=new PdmConfiguration().initProperty();
			// These overrides must come after initProperty, which resets every flag to false and
			// would otherwise undo them.
			formInstance.setSpliteWord(Boolean.TRUE.toString());
			formInstance.setToUpper(Boolean.TRUE.toString());
			formInstance.setTablePrefix("FORM");
		}
		return formInstance;
	}
	
	/**
	 * Delegates to init4Mysql, so the defaults always use MySQL type names; it returns this so it
	 * can be chained after the constructor.
	 */
	public PdmConfiguration initProperty(){
		return init4Mysql();
	}
	
	
	public PdmConfiguration init4Mysql(){
		this.initBaseProperty();
		this.setTypeString("varchar");
		this.setTypeBoolean("char");
		this.setTypeInteger("int");
		this.setTypeFloat("float");
		
		return this;
	}
	
	
	/**
	 * Sets all five flags to false; tablePrefix and the type names are left untouched.
	 */
	private void initBaseProperty(){
		this.setCreateIndex(Boolean.FALSE.toString());
		this.setToUpper(Boolean.FALSE.toString());
		this.setSpliteWord(Boolean.FALSE.toString());
		
		this.setSetIdToPk(Boolean.FALSE.toString());
		this.setCreateForeignKey(Boolean.FALSE.toString());
	}
		
	//转换名称，这里包括了spliteWord和toupper，
	public String transformName(String name){
		// Special names skip both steps.
		if(ArrayUtils.contains(SPECIAL_PROPERTY, name)){
			return name;
		}
		// Splitting runs before upper-casing; with both on, a name that splits to project_name
		// comes out as PROJECT_NAME.
		String rsName=spliteWord(name);
		rsName=toUpper(rsName);
		return rsName;
	}
	
	
	public String transformTableName(String name){
		String rsName=spliteWord(name);
		rsName=toUpper(rsName);
		// No special-name check here; the prefix is joined with an underscore and is not
		// upper-cased, so on the form instance PROJECT_NAME becomes FORM_PROJECT_NAME.
		if(StringUtils.isNotBlank(this.getTablePrefix())){
			rsName=this.getTablePrefix()+"_"+rsName;
		}
		return rsName;
	}
	
	
	
	public String spliteWord(String name){
		// Throws NullPointerException if the flag was never set; any value other than "true"
		// leaves the name unchanged.
		if(this.getSpliteWord().equals(Boolean.TRUE.toString())){
			return StringConvertUtils.javaWordToDbWord(name);
		}
		return name;
	}
	
	public String toUpper(String name){
		if(this.getToUpper().equals(Boolean.TRUE.toString())){
			// Uses the JVM default locale for upper-casing.
			return name.toUpperCase();
		}
		return name;
	}
	
	
	
	
	public void setIdToPk(PdmProperty pdmProperty){
	}
	
	
	
	
	
	public String[] getIds() {
		return ids;
	}
	public void setIds(String[] ids) {
		this.ids = ids;
	}
	public String getToUpper() {
		return toUpper;
	}
	public void setToUpper(String toUpper) {
		this.toUpper = toUpper;
	}
	public String getSpliteWord() {
		return spliteWord;
	}
	public void setSpliteWord(String spliteWord) {
		this.spliteWord = spliteWord;
	}
	public String getSetIdToPk() {
		return setIdToPk;
	}
	public void setSetIdToPk(String setIdToPk) {
		this.setIdToPk = setIdToPk;
	}


	public PdmProperty getPdmPropertyPk() {
		return pdmPropertyPk;
	}


	public void setPdmPropertyPk(PdmProperty pdmPropertyPk) {
		this.pdmPropertyPk = pdmPropertyPk;
	}


	public List<PdmConstraint> getConstraintFk() {
		return constraintFk;
	}


	public void setConstraintFk(List<PdmConstraint> constraintFk) {
		this.constraintFk = constraintFk;
	}


	public List<PdmIndex> getPdmIndexs() {
		return pdmIndexs;
	}


	public void setPdmIndexs(List<PdmIndex> pdmIndexs) {
		this.pdmIndexs = pdmIndexs;
	}


	public String getCreateIndex() {
		return createIndex;
	}


	public void setCreateIndex(String createIndex) {
		this.createIndex = createIndex;
	}


	public String getCreateForeignKey() {
		return createForeignKey;
	}


	public void setCreateForeignKey(String createForeignKey) {
		this.createForeignKey = createForeignKey;
	}


	public String getTablePrefix() {
		return tablePrefix;
	}


	public void setTablePrefix(String tablePrefix) {
		this.tablePrefix = tablePrefix;
	}


	public String getTypeString() {
		return typeString;
	}


	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}


	public String getTypeBoolean() {
		return typeBoolean;
	}


	public void setTypeBoolean(String typeBoolean) {
		this.typeBoolean = typeBoolean;
	}


	public String getTypeInteger() {
		return typeInteger;
	}


	public void setTypeInteger(String typeInteger) {
		this.typeInteger = typeInteger;
	}


	public String getTypeFloat() {
		return typeFloat;
	}


	public void setTypeFloat(String typeFloat) {
		this.typeFloat = typeFloat;
	}

}
