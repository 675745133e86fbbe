/*
 * Builds MySQL SQL text from the metadata model. It makes read queries against information_schema
 * that list one schema's tables and views, columns and key constraints. It also makes DDL
 * statements that add, change or drop columns, comments and constraints. Every method only returns
 * a string or buffer and runs nothing. Values placed inside quoted literals go through
 * escapeLiteral, while table and column names are appended as given. getTypeSql relies on
 * transformType to turn a model type name into a MySQL type name, and inverseTransformType maps
 * column types read back from the database the other way.
 */
package mda.sql;

import java.util.List;

import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;

import org.apache.commons.lang.StringUtils;

/**
 * <p>描述：Mysql工具DDL语句 </p>
 */
public class MysqlDdlGenerator extends DdlGenerator {

	@Override
	public String reflectDbTableAndView(List<String> tableNames, String owner, String searchText, String type) {
		// Builds a comma-separated list of quoted, escaped names, e.g. [a, b] gives 'a','b'; a
		// null or empty list leaves it empty, and then no IN filter is added below.
		StringBuffer tableNameStr = new StringBuffer();
		if (tableNames != null && tableNames.size() > 0) {
			for (String tableName : tableNames) {
				if (tableNameStr.length() > 0) {
					tableNameStr.append(",");
				}
				tableNameStr.append("'").append(escapeLiteral(tableName)).append("'");
			}
		}
		
		String sql = "";
		// A blank type selects both tables and views, joined by UNION further down; "table" or
		// "view" selects only that half.
		if(StringUtils.isBlank(type) || type.equals("table")) {
			sql = new StringBuilder(" select t.table_NAME as tableName, t.TABLE_COMMENT as COMMENTS, '数据表' as type from information_schema.tables t ").
					  append("  where t.table_schema = '").append(escapeLiteral(owner)).append("' ").
					  append("  and t.TABLE_TYPE = 'BASE TABLE'").toString();
		
			// The search text is matched as a substring through LIKE with % on both sides;
			// escapeLiteral handles only quotes and backslashes, so a % or _ inside the text still
			// acts as a wildcard.
			if(StringUtils.isNotEmpty(searchText)){
				sql += " and t.TABLE_NAME like '%" + escapeLiteral(searchText) + "%'";
			}
			if(tableNameStr.length() > 0) {
				sql += " and t.TABLE_NAME in (" + tableNameStr.toString() + ")";
			}
		}
		if(StringUtils.isBlank(type) || type.equals("view")) {
			// UNION is only needed when the table query was built first; it also drops duplicate
			// rows.
			if(StringUtils.isNotBlank(sql)) {
				sql += " union ";
			}
			
			sql += " select t.table_NAME as tableName, t.TABLE_COMMENT as COMMENTS, '视图' as type from information_schema.tables t " +
					"  where t.table_schema = '" + escapeLiteral(owner) + "' " + 
					"  and t.TABLE_TYPE = 'VIEW'"; 
		
			if (StringUtils.isNotEmpty(searchText)) {
				sql += " and t.table_NAME like '%" + escapeLiteral(searchText) + "%'";
			}
			if (tableNameStr.length() > 0) {
				sql += " and t.table_NAME in (" + tableNameStr.toString() + ")";
			}
		}
		// The ORDER BY uses the alias tableName shared by both halves, so it sorts the combined
		// union result rather than only the view part.
		sql += "  order by tableName ";
		
		return sql;
	}

	/**
	 * Doubles backslashes, which MySQL treats as escapes inside string literals by default, and
	 * doubles single quotes, e.g. O'B\x becomes O''B\\x; null stays null and is then appended as
	 * the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public String reflectFields(List<String> tableNames, String owner) {
		StringBuffer tableNameStr = new StringBuffer();
		if (tableNames!=null && tableNames.size() > 0) {
			for (String tableName : tableNames) {
				if (tableNameStr.length() > 0) {
					tableNameStr.append(",");
				}
				tableNameStr.append("'").append(escapeLiteral(tableName)).append("'");
			}
		}
		
		// Numeric metadata is cast to char and IS_NULLABLE mapped to Y/N so the result has the
		// same column names and text form as the Oracle version of this query.
		String sql = new StringBuilder("select c.TABLE_NAME as TABLENAME, c.COLUMN_NAME, c.DATA_TYPE, ")
						.append("cast(c.CHARACTER_MAXIMUM_LENGTH as char) as DATA_LENGTH, ")
						.append("cast(c.NUMERIC_PRECISION as char) as DATA_PRECISION, ")
						.append("cast(c.NUMERIC_SCALE as char) as DATA_SCALE, ")
						.append("if(c.IS_NULLABLE = 'YES', 'Y', 'N') AS NULLABLE, c.column_comment as comments, ")
						.append("c.column_default as data_default FROM information_schema.COLUMNS c ")
						.append("where c.table_schema = '").append(escapeLiteral(owner)).append("' ").toString();
		
		if (tableNameStr.length() > 0) {
			sql += " and c.TABLE_NAME in (" + tableNameStr.toString() + ")";
		}
		return sql;
	}
	
	@Override
	public String reflectDbPkConstraint(List<String> tableNames, String owner) {
		StringBuffer tableNameStr = new StringBuffer();
		if (tableNames != null && tableNames.size() > 0) {
			for (String tableName : tableNames) {
				if (tableNameStr.length() > 0) {
					tableNameStr.append(",");
				}
				tableNameStr.append("'").append(escapeLiteral(tableName)).append("'");
			}
		}
		// Joins TABLE_CONSTRAINTS to key_column_usage on schema, table and constraint name, giving
		// one row per column of each primary key, with the type fixed to 'P'.
		String sql = new StringBuilder("select a.constraint_name, 'P' as constraint_type,a.TABLE_NAME, b.COLUMN_NAME ")
						.append("  from information_schema.TABLE_CONSTRAINTS a, information_schema.key_column_usage b ")
						.append(" WHERE a.constraint_schema = b.constraint_schema and a.table_schema = b.table_schema and ")
						.append("a.table_name = b.table_name  and a.constraint_name = b.constraint_name ")
						.append("and a.constraint_type in ('PRIMARY KEY') ")
						.append(" and a.constraint_schema = '").append(escapeLiteral(owner)).append("' ").toString();
		// The preceding fragment ends in a space, so this clause can start without one.
		if (tableNameStr.length() > 0) {
			sql += "and a.table_name in (" + tableNameStr.toString() + ")";
		}
		return sql;
	}

	@Override
	public String reflectDbUkConstraint(List<String> tableNames, String owner) {
		StringBuffer tableNameStr = new StringBuffer();
		if (tableNames != null && tableNames.size() > 0) {
			for (String tableName : tableNames) {
				if (tableNameStr.length() > 0) {
					tableNameStr.append(",");
				}
				tableNameStr.append("'").append(escapeLiteral(tableName)).append("'");
			}
		}
		// Same join as the primary-key query but for UNIQUE constraints, typed 'U'; a unique key
		// over two columns yields two rows sharing one constraint name.
		String sql = new StringBuilder("select a.constraint_name, 'U' as constraint_type,a.TABLE_NAME, b.COLUMN_NAME ")
						.append("  from information_schema.TABLE_CONSTRAINTS a, information_schema.key_column_usage b ")
						.append(" WHERE a.constraint_schema = b.constraint_schema and a.table_schema = b.table_schema and ")
						.append("a.table_name = b.table_name  and a.constraint_name = b.constraint_name ")
						.append("and a.constraint_type in ('UNIQUE') ")
						.append(" and a.constraint_schema = '").append(escapeLiteral(owner)).append("' ").toString();
		if (tableNameStr.length() > 0) {
			sql += "and a.table_name in (" + tableNameStr.toString() + ")";
		}
		return sql;
	}
	
	/**
	 * 外键：外键表及字段（TABLE_NAME、COLUMN_NAME）与所引用的表及字段（R_TABLE_NAME、R_COLUMN_NAME）
	 */
	@Override
	public String reflectDbFkConstraint(String owner) {
		// key_column_usage rows with a referenced table are foreign-key columns; each row pairs
		// one local column with the column it references, and the type is fixed to 'R'.
		return new StringBuilder("select b.constraint_name, b.TABLE_NAME, b.COLUMN_NAME, b.REFERENCED_TABLE_NAME as R_TABLE_NAME, ")
						.append("b.REFERENCED_COLUMN_NAME as R_COLUMN_NAME, 'R' as constraint_type from information_schema.key_column_usage b ")
						.append(" where b.table_schema = '").append(escapeLiteral(owner)).append("' and b.REFERENCED_TABLE_NAME is not null").toString();
	}

	/**
	 * 修改表的注释
	 * @param tableName
	 * @param comment
	 * @return
	 */
	@Override
	public StringBuffer modifyTableComment(String tableName, String comment) {
		
		// tableName goes in unquoted and unescaped; only the comment text is escaped.
		return new StringBuffer().append("ALTER TABLE ")
								.append(tableName).append("  COMMENT= '").append(escapeLiteral(comment))
								.append("';"); 
	}
	
	/**
	 * 修改字段的注释
	 * @param tableName
	 * @param pp
	 * @return
	 */
	@Override
	public StringBuffer modifyFieldComment(String tableName, PdmProperty pp) {
		
		// Returns an empty buffer; MySQL column comments are written inline by addField,
		// modifyField and generateField4CreateTable instead.
		return new StringBuffer();
	}
	
	/**
	 * 新增字段
	 * @param tableName
	 * @return
	 */
	@Override
	public StringBuffer addField(String tableName, PdmProperty pp, boolean isNotNull) {
		StringBuffer sb = new StringBuffer();
		// The type clause comes from getTypeSql, using the property's data type, size and
		// precision.
		sb.append("alter table ").append(tableName).append(" add column ")
			.append(pp.getFieldName()).append(" ").append(getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision()));
		// Nullability is always spelled out here, either as not null or as null.
		if(isNotNull) {
			sb.append(" not null");
		} else {
			sb.append(" null");
		}
		// The property's name, not its field name, becomes the column comment.
		sb.append(" comment '").append(escapeLiteral(pp.getName())).append("'");
		sb.append(";");
		return sb;
	}
	
	/**
	 * 修改字段
	 * @param tableName
	 * @param pp
	 * @param isNotNull
	 * @return
	 */
	@Override
	public StringBuffer modifyField(String tableName, PdmProperty pp, boolean isNotNull) {
		StringBuffer sb = new StringBuffer();
		// MySQL MODIFY COLUMN replaces the whole column definition, so type, nullability and
		// comment are all restated; any attribute left out would be dropped from the column.
		sb.append("alter table ").append(tableName).append(" modify column ")
			.append(pp.getFieldName()).append(" ").append(getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision()));
		if(pp.getIsNotNull()) {
			sb.append(" not null");
		} else {
			sb.append(" null");
		}
		
		sb.append(" comment '").append(escapeLiteral(pp.getName())).append("'");
		sb.append(";");
		return sb;
		 
	}
	
	/**
	 * 根据表名和字段名，删除字段
	 * @param tableName
	 * @param fieldName
	 */
	@Override
	public StringBuffer dropField(String tableName, String fieldName) {
		return new StringBuffer().append("alter table ").append(tableName)
				.append(" drop column ").append(fieldName).append(";");
	}
	
	/**
	 * 增加主键约束
	 * @param tableName 表名
	 * @param pp 描述 
	 * @return
	 */
	@Override
	public StringBuffer addPkConstraint(String tableName, PdmProperty pp) {
		// MySQL primary keys need no name, so none is generated; only pp's single column is keyed.
		return new StringBuffer().append("alter table ").append(tableName).append(" add primary key(")
					.append(pp.getFieldName()).append(");");
	}
	
	/**
	 * 增加唯一约束
	 * @param tableName 表名
	 * @param pp 描述
	 * @param number 第几个唯一约束
	 * @return
	 */
	@Override
	public StringBuffer addUkConstraint(String tableName, PdmProperty pp, int number) {
		// No index name is given, so MySQL chooses one.
		return new StringBuffer().append("alter table ").append(tableName).append(" add unique (")
				.append(pp.getFieldName()).append(");");
	}
	
	/**
	 * 删除主键约束
	 * @param tableName 表名
	 * @param pp 描述 
	 * @param constraint 约束名称

	 * @return
	 */
	@Override
	public StringBuffer dropPkConstraint(String tableName, PdmProperty pp, String constraint) {
		// A MySQL table has at most one primary key, so it is dropped without naming it.
		return new StringBuffer().append("alter table ").append(tableName)
				.append(" drop primary key;");
	}
	
	/**
	 * 删除唯一约束
	 * @param tableName 表名
	 * @param pp 描述 
	 * @param constraint 约束名称

	 * @return
	 */
	@Override
	public StringBuffer dropUkConstraint(String tableName, PdmProperty pp, String constraint) {
		// MySQL keeps a unique constraint as an index, so it is removed with DROP INDEX; backticks
		// let names with special characters or reserved words parse.
		return new StringBuffer().append("drop index `").append(constraint).append("` on ")
				.append(tableName).append(";");
	}
	
	/**
	 * 生成mysql 表字段
	 * @param pp
	 */
	@Override
	public StringBuffer generateField4CreateTable(PdmProperty pp) {
		
		// The column name is wrapped in backticks so reserved words can serve as column names.
		StringBuffer sb = new StringBuffer()
				.append("`").append(pp.getFieldName()).append("`").append(" ");
		sb.append(getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision()));
		
		// Without the flag no clause is added, leaving MySQL's default of nullable.
		if(pp.getIsNotNull()) sb.append(" not null");
		
		// A comment clause is added only when the property has a non-blank name.
		if (StringUtils.isNotBlank(pp.getName())) {
			sb.append(new StringBuilder(" comment '").append(escapeLiteral(pp.getName())).append("'").toString() );
		}
		
		return sb;
	}
	
	/**
	 * 根据类型以及长度等得到唯一的类型sql
	 * @param sqlType
	 * @param size
	 * @param precision
	 * @return
	 */
	@Override
	public String getTypeSql(String sqlType, Integer size, Integer precision) {
		// The format depends on the model type: date, byte and clob take no length, double takes
		// (size[,precision]) clamped when a part exceeds 38, and all others take (size).
		StringBuffer sql = new StringBuffer();
		
		String transformedType = transformType(sqlType, precision);
		
		if(sqlType.equals(DataType.DATE.getSqlType()) || sqlType.equals(DataType.BYTE.getSqlType()) 
				|| sqlType.equals(DataType.CLOB.getSqlType())) {
			sql.append(transformedType);
		} else if(sqlType.equals(DataType.DOUBLE.getSqlType())) {
			// A null size defaults to 38 and a null precision to 0, so a double with neither set
			// yields type(38).
			int tmpSize = size == null ? 38 : size;
			int tmpPrecision = precision == null ? 0 : precision;
			
			// When the sum exceeds 38, both parts over 38 give (38,10); a size alone over 38
			// becomes 38 minus precision, e.g. size 40 and precision 5 give (33,5); a precision
			// alone over 38 becomes 38 minus size.
			if((tmpSize + tmpPrecision) > 38) {
				if(tmpSize > 38 && tmpPrecision > 38) {
					tmpSize = 38;
					tmpPrecision = 10;
				} else if(tmpSize > 38) {
					tmpSize = 38 - tmpPrecision;
				} else if(tmpPrecision > 38) {
					tmpPrecision = 38 - tmpSize;
				}
				
				sql.append(transformedType).append("(").append(tmpSize)
				.append((tmpPrecision == 0 ? "" : ("," + tmpPrecision)))
				.append(")");
			} else {
				// Within range the given precision is used, and a null or zero precision drops the
				// comma part, e.g. size 10 and precision 2 give (10,2), size 10 alone gives (10).
				sql.append(transformedType).append("(").append(tmpSize)
				.append(((precision == null || precision == 0) ? "" : ("," + precision)))
				.append(")");
			}
		} else { 
			// Every other type gets its length only, e.g. a string of size 50 becomes varchar(50).
			sql.append(transformedType).append("(").append(size).append(")");
		}
		return sql.toString();
	}

	@Override
	public String transformType(String sqlType, Integer precision) {
		// Maps model type names to MySQL names; any unmatched name passes through unchanged.
		if(sqlType.equals(DataType.DATE.getSqlType())) {
			return "datetime";
		} else if(sqlType.equals(DataType.STRING.getSqlType())) {
			return "varchar";
		} else if(sqlType.equals(DataType.INTEGER.getSqlType())) {
			// An integer with a positive precision has a fraction part, so it maps to double
			// instead of int.
			if(precision != null && precision > 0) {
				return "double";
			}
			return "int";
		} else if(sqlType.equals(DataType.CLOB.getSqlType())) {
			return "text";
		} else if(sqlType.equals(DataType.CHAR.getSqlType())) {
			return "char";
		}
		
		return sqlType;
	}
	
	@Override
	public String inverseTransformType(String sqlType) {
		// Reverse mapping for types read from information_schema; float, double and int all map
		// back to the integer model type, so which one was used is lost on a round trip.
		if(sqlType.equals("datetime")) {
			return DataType.DATE.getSqlType();
		} else if(sqlType.equals("varchar")) {
			return DataType.STRING.getSqlType();
		} else if(sqlType.equals("char")) {
			return DataType.CHAR.getSqlType();
		}else if(sqlType.equals("float")) {
			return DataType.INTEGER.getSqlType();
		} else if(sqlType.equals("double")) {
			return DataType.INTEGER.getSqlType();
		} else if(sqlType.equals("int")) {
			return DataType.INTEGER.getSqlType();
		} else if(sqlType.equals("text")) {
			return DataType.CLOB.getSqlType();
		} else if(sqlType.equals("blob")) {
			return DataType.BLOB.getSqlType();
		}
		
		return sqlType;
	}
}
