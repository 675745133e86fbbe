/*
 * Builds one Impala CREATE TABLE statement from a physical model: each property becomes a column
 * named by its field name, typed by mapping its data type, and commented with its display name.
 * Rows are stored as comma-delimited text. The statement is returned as the only element of a
 * list.
 */
package mda.sqlUtils;

import java.util.ArrayList;
import java.util.List;

import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;

import org.apache.commons.lang.StringUtils;

public class PdmMetadata2SQLWithImpala {
	public static List<String> getDdlSQLWithImpala(Pdm pdmMetadata){
		List<String> sqlList = new ArrayList<String>();
		
		// Column definitions accumulate here, each ending in a comma that is cut off when the
		// statement is wrapped.
		String sql = "";
		for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties() ) {
			// A newline goes only between columns, never before the first one.
			if(!sql.equals("")){
				sql = sql + "\n";
			}
			sql = sql + pdmPropertyMetadata.getFieldName() + " ";
			
			DataType dt = pdmPropertyMetadata.getDataType();
			// A null data type is treated as string.
			if (dt == null || dt.name().equals("STRING")) {
				sql = sql + "string ";
			}else if(dt.name().equals("INTEGER")){
				sql = sql + "int ";
			}else if(dt.name().equals("BOOLEAN")){
				sql = sql + "boolean ";
			}else if(dt.name().equals("FLOAT")){
				sql = sql + "float ";
			}else if(dt.name().equals("DOUBLE")){
				sql = sql + "double ";
			}else if(dt.name().equals("SHORT")){
				sql = sql + "smallint ";
			}else if(dt.name().equals("LONG")){
				sql = sql + "bigint ";
			}else if(dt.name().equals("DATE")){
				sql = sql + "timestamp ";
			}
			
			// Example column: "age int comment 'Age',".
			sql = sql + "comment '" + pdmPropertyMetadata.getName() + "'," ;
		}
		
		// The substring drops the last character, the trailing comma. With no properties the body
		// is simply empty.
		sql = "create table " +pdmMetadata.getTableName() + " ("+"\n"
				+ StringUtils.substring(sql, 0, sql.length()-1)
				+ "\n)" + "\n";

		sql = sql + "row format delimited fields terminated by ',';\n";
		
		sqlList.add(sql);
		return sqlList;
	}
}
