/*
 * Serializable holder for a column type description: type name, length, precision and scale. All
 * four are kept as strings, so numbers are neither parsed nor range-checked here, and absent
 * values stay null.
 */
package mda.metadata.infa;

import java.io.Serializable;

/**
 * Column type of a base-object or landing-table column; every value is text.
 */
public class ColumnType implements Serializable {

	private static final long serialVersionUID = 4107253318470219587L;

	private String typeName;
	private String length;
	private String precision;
	private String scale;

	public String getTypeName() {	return typeName;}
	public void setTypeName(String typeName) {	this.typeName = typeName;}

	public String getLength() {	return length;}
	public void setLength(String length) {	this.length = length;}

	public String getPrecision() {	return precision;}
	public void setPrecision(String precision) {	this.precision = precision;}

	public String getScale() {	return scale;}
	public void setScale(String scale) {	this.scale = scale;}

}
