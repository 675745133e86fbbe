/*
 * Describes one column of a base object as a bean that extends BaseMetadata. Thirteen of its
 * properties are plain Strings, and one holds a ColumnType object. Each setter stores its argument
 * without checking it, and each getter returns it unchanged, so any property that is never set
 * stays null.
 */
package mda.metadata.infa;

import mda.metadata.entites.BaseMetadata;

public class AddBaseObjectColumn extends BaseMetadata {

	/**
	 * None of these fields has an initializer, so unlike the landing-table column bean every
	 * indicator and the display length start as null.
	 */
	private String id;
	private String columnName;
	private String displayName;
	/**
	 * isNullable and the other indicators are Strings, so any text or null is accepted, and
	 * comparisons must use equals.
	 */
	private String isNullable;
	private String multipleValuesIndicator;
	private String displayIndicator;
	/**
	 * The display length is stored as text; numeric use needs parsing, and Integer.parseInt throws
	 * NumberFormatException on null or "".
	 */
	private String displayLength;
	private String trustIndicator;
	private String updateNullAllowedIndicator;
	private String validationIndicator;
	private String externalUidIndicator;
	private String mergeUpdateNullAllowIndicator;
	private String caseInsensitiveIndexIndicator;
    /**
     * columnType is the one non-String property; the setter stores the given object reference
     * itself, so the bean shares it with the caller.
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
	
	public String getTrustIndicator() {	return trustIndicator;}
	public void setTrustIndicator(String trustIndicator) {	this.trustIndicator = trustIndicator;}
	
	public String getUpdateNullAllowedIndicator() {	return updateNullAllowedIndicator;}
	public void setUpdateNullAllowedIndicator(String updateNullAllowedIndicator) {	this.updateNullAllowedIndicator = updateNullAllowedIndicator;}
	
	public String getValidationIndicator() {	return validationIndicator;}
	public void setValidationIndicator(String validationIndicator) {	this.validationIndicator = validationIndicator;}
	
	public String getExternalUidIndicator() {	return externalUidIndicator;}
	public void setExternalUidIndicator(String externalUidIndicator) {	this.externalUidIndicator = externalUidIndicator;}
	
	public String getMergeUpdateNullAllowIndicator() {	return mergeUpdateNullAllowIndicator;}
	public void setMergeUpdateNullAllowIndicator(String mergeUpdateNullAllowIndicator) {	this.mergeUpdateNullAllowIndicator = mergeUpdateNullAllowIndicator;}
	
	public String getCaseInsensitiveIndexIndicator() {	return caseInsensitiveIndexIndicator;}
	public void setCaseInsensitiveIndexIndicator(String caseInsensitiveIndexIndicator) {	this.caseInsensitiveIndexIndicator = caseInsensitiveIndexIndicator;}
	
    /**
     * Returns the same ColumnType reference that was set, so changes made through it are visible
     * to every holder of that reference.
     */
    public ColumnType getColumnType() {	return columnType;}
    public void setColumnType(ColumnType columnType) {	this.columnType = columnType;}

}
