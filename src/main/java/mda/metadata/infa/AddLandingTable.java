package mda.metadata.infa;

import java.util.ArrayList;
import java.util.List;

import mda.metadata.entites.BaseMetadata;

/**
 * One landing-table definition with its columns.
 */
public class AddLandingTable extends BaseMetadata {

	/** Prefix of the landing table that feeds a base object. */
	public static final String LANDING_PREFIX = "L_";
	/** Prefix of the landing table that records consumption. */
	public static final String LANDING_CONSUME_PREFIX = "LC_";

	/**
	 * This id shadows BaseMetadata's. The getId and setId below read and write only this field,
	 * never the inherited one.
	 */
	private String id;
	private String tableName;
	private String alias;
	private String displayName;
	/**
	 * Starts empty, so getColumns returns null only after setColumns(null).
	 */
	private List<AddLandingTableColumn> columns = new ArrayList<AddLandingTableColumn>();

	public String getId() {	return id;}
	public void setId(String id) {	this.id = id;}

	public String getTableName() {	return tableName;}
	public void setTableName(String tableName) {	this.tableName = tableName;}

	public String getAlias() {	return alias;}
	public void setAlias(String alias) {	this.alias = alias;}

	public String getDisplayName() {	return displayName;}
	public void setDisplayName(String displayName) {	this.displayName = displayName;}

	public List<AddLandingTableColumn> getColumns() {	return columns;}
	public void setColumns(List<AddLandingTableColumn> columns) {	this.columns = columns;}

}
