/*
 * Describes one landing-table column as a bean that implements Serializable directly rather than
 * extending BaseMetadata. Five of its indicator and length fields start with preset text values,
 * and the other properties start as null. Accessors store and return values unchanged.
 */
package mda.metadata.infa;

import java.io.Serializable;

public class AddLandingTableColumn implements Serializable {

	private String id;
	private String columnName;
	private String displayName;
	private String isNullable;
	private String multipleValuesIndicator;
	/**
	 * These five fields begin with the preset values shown, and a setter replaces the preset
	 * entirely; calling a setter with null leaves the field null rather than restoring the preset.
	 */
	private String displayIndicator = "1";
	private String displayLength = "0";
	private String readOnlyIndicator = "0";
	private String primaryKeyIndicator = "0";
	private String updateNullAllowedIndicator = "0";
	/**
	 * If the object stored here is not Serializable, writing this bean with ObjectOutputStream
	 * fails with NotSerializableException; a null columnType serializes without trouble.
	 */
	private ColumnType columnType;

	public String getId() {	return id;}
	public void setId(String id) {	this.id = id;}
	
	public String getColumnName() {	return columnName;}
	public void setColumnName(String columnName) {	this.columnName = columnName;}
	
	public String getDisplayName() {	return displayName;}
	public void setDisplayName(String displayName) {	this.displayName = displayName;}
	
	public String getIsNullable() {	return isNullable;}
	public void setIsNullable(String isNullable) {	this.isNullable = isNullable;}
	
	public String getMultipleValuesIndicator() {	return multipleValuesIndicator;}
	public void setMultipleValuesIndicator(String multipleValuesIndicator) {	this.multipleValuesIndicator = multipleValuesIndicator;}
	
	public String getDisplayIndicator() {	return displayIndicator;}
	public void setDisplayIndicator(String displayIndicator) {	this.displayIndicator = displayIndicator;}
	
	public String getDisplayLength() {	return displayLength;}
	public void setDisplayLength(String displayLength) {	this.displayLength = displayLength;}
	
	public String getReadOnlyIndicator() {	return readOnlyIndicator;}
	public void setReadOnlyIndicator(String readOnlyIndicator) {	this.readOnlyIndicator = readOnlyIndicator;}
	
	public String getPrimaryKeyIndicator() {	return primaryKeyIndicator;}
	public void setPrimaryKeyIndicator(String primaryKeyIndicator) {	this.primaryKeyIndicator = primaryKeyIndicator;}
	
	public String getUpdateNullAllowedIndicator() {	return updateNullAllowedIndicator;}
	public void setUpdateNullAllowedIndicator(String updateNullAllowedIndicator) {	this.updateNullAllowedIndicator = updateNullAllowedIndicator;}
	
    /**
     * Hands back the stored ColumnType reference itself, so the caller and the bean share one
     * object.
     */
    public ColumnType getColumnType() {	return columnType;}
    public void setColumnType(ColumnType columnType) {	this.columnType = columnType;}

}
