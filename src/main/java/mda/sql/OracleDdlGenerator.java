/*
 * Builds Oracle SQL text from the metadata model. It makes queries over the all_* dictionary views
 * that list one owner's tables and views, columns and key constraints. It also makes DDL
 * statements that change columns, comments and constraints. Each method only returns text. Names
 * in IN lists and search patterns are upper-cased to match how Oracle stores unquoted identifiers,
 * while the owner is used as passed. Model type names serve as Oracle type names unchanged, since
 * transformType and inverseTransformType return their input, and constraint names are derived from
 * the table name.
 */
package mda.sql;

import java.util.List;

import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;

import org.apache.commons.lang.StringUtils;

/**
 * <p>描述：Oracle工具DDL语句 </p>
 */
public class OracleDdlGenerator extends DdlGenerator {

	@Override
	public String reflectDbTableAndView(List<String> tableNames, String owner, String searchText, String type) {
		// Builds a quoted, escaped, comma-separated name list, e.g. [a, b] gives 'a','b'; it is
		// upper-cased where used, and it stays empty for a null or empty list.
		StringBuffer tableNameStr = new StringBuffer();
		if (tableNames!=null && tableNames.size() > 0) {
			for (String tableName : tableNames) {
				if (tableNameStr.length() > 0) {
					tableNameStr.append(",");
				}
				tableNameStr.append("'").append(escapeLiteral(tableName)).append("'");
			}
		}
		
		
		String sql = "";
		if(StringUtils.isBlank(type) || type.equals("table")) {
			// Each table is joined to its comment row by name, and both views are filtered on
			// owner so that same-named tables of other owners do not pair up.
			sql = new StringBuilder(" select t.table_NAME as tableName, c.COMMENTS, '数据表' as type from all_tables t, all_tab_comments c ") 
					  .append("  where t.TABLE_NAME = c.table_name ")    
					  .append("    and t.owner = '").append(escapeLiteral(owner)).append("' ").append("    and c.owner = '").append(escapeLiteral(owner)).append("' ").toString();
		
			if(StringUtils.isNotEmpty(searchText)){
				// The search text is upper-cased before escaping and matched as a substring.
				sql += " and t.TABLE_NAME like '%" + escapeLiteral(searchText.toUpperCase()) + "%'";
			}
			if(tableNameStr.length() > 0) {
				sql += " and t.TABLE_NAME in (" + tableNameStr.toString().toUpperCase() + ")";
			}
		}
		if(StringUtils.isBlank(type) || type.equals("view")) {
			// A blank type yields both queries joined by UNION, which also removes duplicate rows.
			if(StringUtils.isNotBlank(sql)) {
				sql += " union ";
			}
			
			sql += " select t1.VIEW_NAME as tableName, c1.COMMENTS, '视图' as type from all_views t1, all_tab_comments c1 " +
				   "  where t1.VIEW_NAME = c1.table_name " +
				   "    and t1.owner = '" + escapeLiteral(owner) + "' " + "    and c1.owner = '" + escapeLiteral(owner) + "' "; 
		
			if (StringUtils.isNotEmpty(searchText)) {
				sql += " and t1.VIEW_NAME like '%" + escapeLiteral(searchText.toUpperCase()) + "%'";
			}
			if (tableNameStr.length() > 0) {
				sql += " and t1.VIEW_NAME in (" + tableNameStr.toString().toUpperCase() + ")";
			}
		}
		
		// Sorts the whole union through the alias tableName shared by both halves.
		sql += "  order by tableName ";

		return sql;
	}

	private static String escapeLiteral(String value) {
		// Oracle literals escape a quote by doubling it, e.g. O'B becomes O''B, and backslashes
		// need no escaping; null stays null and is appended as the text null.
		return value == null ? null : value.replace("'", "''");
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
		
		// to_char turns the numeric dictionary columns into text, matching the MySQL version's
		// result columns; all_col_comments is joined on table and column name within the owner so
		// each column carries its comment.
		String sql = new StringBuilder("select c.TABLE_NAME as TABLENAME, c.COLUMN_NAME, c.DATA_TYPE, ")
						.append("to_char(c.DATA_LENGTH) as DATA_LENGTH, ")
						.append("to_char(c.DATA_PRECISION) as DATA_PRECISION, ")
						.append("to_char(c.DATA_SCALE) as DATA_SCALE, ")
						.append("c.NULLABLE, cc.comments, c.data_default FROM all_TAB_COLS c, all_col_comments cc where c.owner = '")
						.append(escapeLiteral(owner)).append("' and cc.owner = '").append(escapeLiteral(owner))
						.append("' and cc.TABLE_NAME=c.TABLE_NAME and cc.COLUMN_NAME=c.COLUMN_NAME ").toString();
		if (tableNameStr.length() > 0) {
			sql += " and c.TABLE_NAME in (" + tableNameStr.toString().toUpperCase() + ")";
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
		// Joins all_constraints to all_cons_columns on constraint name, limited to enabled primary
		// keys, giving one row per key column.
		String sql = new StringBuilder("select a.constraint_name, 'P' as constraint_type,a.TABLE_NAME, b.COLUMN_NAME ")
							.append("  from all_constraints a, all_cons_columns b ")
							.append(" WHERE a.owner = '").append(escapeLiteral(owner)).append("' and b.owner = '").append(escapeLiteral(owner)).append("' ")
							.append("and a.constraint_type in ('P') ")
							.append(" and a.constraint_name = b.constraint_name and a.status = 'ENABLED'").toString();
		if (tableNameStr.length() > 0) {
			sql += "and b.table_name in (" + tableNameStr.toString().toUpperCase() + ")";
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
		// Same as the primary-key query, but for enabled unique constraints typed 'U'.
		String sql = new StringBuilder("select a.constraint_name, 'U' as constraint_type,a.TABLE_NAME, b.COLUMN_NAME ")
						.append("  from all_constraints a, all_cons_columns b ")
						.append(" WHERE a.owner = '").append(escapeLiteral(owner)).append("' and b.owner = '").append(escapeLiteral(owner)).append("' ")
						.append("and a.constraint_type in ('U') ")
						.append(" and a.constraint_name = b.constraint_name and a.status = 'ENABLED'").toString();
		if (tableNameStr.length() > 0) {
			sql += "and b.table_name in (" + tableNameStr.toString().toUpperCase() + ")";
		}
		return sql;
	}
	
	/**
	 * 外键：外键表及字段（TABLE_NAME、COLUMN_NAME）与所引用的表及字段（R_TABLE_NAME、R_COLUMN_NAME）
	 */
	@Override
	public String reflectDbFkConstraint(String owner) {
		// b holds the constraint's own columns and c the columns of the constraint it references
		// through r_constraint_name. Matching on position pairs composite keys column by column,
		// e.g. (A1,A2) referencing (B1,B2) gives rows A1-B1 and A2-B2. The type is read from the
		// dictionary rather than fixed.
		return new StringBuilder("select a.constraint_name,b.table_name,b.column_name,c.table_name as r_table_name,c.column_name as r_column_name,")
						.append(" a.constraint_type as constraint_type from all_constraints a, all_cons_columns b, all_cons_columns c ")
						.append("WHERE a.owner = '").append(escapeLiteral(owner)).append("' and b.owner = '").append(escapeLiteral(owner))
						.append("' and c.owner = '").append(escapeLiteral(owner)).append("' and a.constraint_type in ('P', 'R')")
						.append(" and a.constraint_name=b.constraint_name and a.r_constraint_name=c.constraint_name")
						.append(" and b.position = c.position").toString();
	}

	/**
	 * 修改字段的注释
	 * @param tableName
	 * @param pp
	 * @return
	 */
	@Override
	public StringBuffer modifyFieldComment(String tableName, PdmProperty pp) {
		
		// Only the table name is upper-cased; the field name goes in as given, and the property's
		// name becomes the comment text.
		return new StringBuffer().append("comment on column ").append(tableName.toUpperCase()).append(".")
								 .append(pp.getFieldName()).append(" is '").append(escapeLiteral(pp.getName())).append("';");
	}
	
	/**
	 * 新增字段
	 * @param tableName
	 * @return
	 */
	@Override
	public StringBuffer addField(String tableName, PdmProperty pp, boolean isNotNull) {
		StringBuffer sb = new StringBuffer();
		sb.append("alter table ").append(tableName).append(" add ")
			.append(pp.getFieldName()).append(" ").append(getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision()));
		// Unlike the MySQL version, there is no null clause for nullable columns and no comment;
		// modifyFieldComment builds the separate COMMENT ON statement.
		if(isNotNull) {
			sb.append(" not null");
		}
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
		sb.append("alter table ").append(tableName).append(" modify ")
			.append(pp.getFieldName()).append(" ").append(getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision()));
		// A null clause is added only when isNotNull and pp's flag differ, and it then follows pp,
		// because Oracle rejects a MODIFY to the nullability a column already has; e.g. isNotNull
		// false and pp not-null true give not null, while equal flags give no clause.
		if(isNotNull ^ pp.getIsNotNull()) {
			if(pp.getIsNotNull()) {
				sb.append(" not null");
			} else {
				sb.append(" null");
			}
		}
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
		//表名超过27个字符时去掉前3个字符，约束名长度不超过表名
		
		String pkName = null;
		// Example: a 30-character table name loses its first three characters, so PK_ plus 27
		// characters makes 30; a name of 27 characters or fewer is used whole.
		if(tableName.length() > 27) {
			pkName = new StringBuilder("PK_").append(tableName.substring(3)).toString();
		} else {
			pkName = new StringBuilder("PK_").append(tableName).toString();
		}
		return new StringBuffer().append("alter table ").append(tableName).append(" add constraint ")
								.append(pkName).append(" primary key (")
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
		
		String ukName = null;
		if(tableName.length() > 27) {
			ukName = new StringBuilder("UK_").append(tableName.substring(3)).toString();
		} else {
			ukName = new StringBuilder("UK_").append(tableName).toString();
		}
		// number follows the derived name, e.g. UK_ORDERS1 and UK_ORDERS2, so several unique
		// constraints on one table get distinct names.
		return new StringBuffer().append("alter table ").append(tableName).append(" add constraint ")
								.append(ukName).append(number).append(" unique (")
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
		// CASCADE also drops foreign keys in other tables that depend on this key.
		return new StringBuffer().append("alter table ").append(tableName).append(" drop constraint ")
				.append(constraint).append(" cascade;");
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
		// CASCADE also drops foreign keys that reference this unique key.
		return new StringBuffer().append("alter table ").append(tableName).append(" drop constraint ")
				.append(constraint).append(" cascade;");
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
		StringBuffer sql = new StringBuffer();
		String transformedType = transformType(sqlType, precision);
		if(sqlType.equals(DataType.DATE.getSqlType()) || sqlType.equals(DataType.BYTE.getSqlType()) 
				|| sqlType.equals(DataType.CLOB.getSqlType())) {
			sql.append(transformedType);
		} else if(sqlType.equals(DataType.DOUBLE.getSqlType())) {
			// A null size defaults to 38 and a null precision to 0, e.g. neither set gives
			// type(38).
			int tmpSize = size == null ? 38 : size;
			int tmpPrecision = precision == null ? 0 : precision;
			
			// When the sum is over 38, both parts over 38 give (28,10); a size alone over 38
			// becomes 38 minus precision, e.g. 50 and null give (38,0); a precision alone over 38
			// becomes 38 minus size. This branch always writes the precision, even 0.
			if((tmpSize + tmpPrecision) > 38) {
				if(tmpSize > 38 && tmpPrecision > 38) {
					tmpSize = 28;
					tmpPrecision = 10;
				} else if(tmpSize > 38) {
					tmpSize = 38 - tmpPrecision;
				} else if(tmpPrecision > 38) {
					tmpPrecision = 38 - tmpSize;
				}
				sql.append(transformedType).append("(").append(tmpSize)
									.append(("," + tmpPrecision))
									.append(")");
			} else {
				// A zero or negative size falls back to 18, e.g. size 0 and precision 2 give
				// (18,2).
				if(tmpSize <= 0) {
					sql.append(transformedType).append("(").append("18")
					.append(((precision == null || precision == 0) ? "" : ("," + precision)))
					.append(")");
				} else {
					sql.append(transformedType).append("(").append(tmpSize)
						 .append(((precision == null || precision == 0) ? "" : ("," + precision)))
						 .append(")");
				}
			}
		} else {
			// Other types get their size only, e.g. size 20 gives type(20).
			sql.append(sqlType).append("(").append(size).append(")");
		}
		return sql.toString();
	}
	
	@Override
	public String transformType(String sqlType, Integer precision) {
		return sqlType;
	}
	
	@Override
	public String inverseTransformType(String sqlType) {
		return sqlType;
	}
	
	/**
	 * 生成 oracle 表字段
	 * @param pp
	 */
	@Override
	public StringBuffer generateField4CreateTable(PdmProperty pp) {
		
		// The field name is left unquoted, and no comment clause is added because Oracle's CREATE
		// TABLE takes no inline column comment; nullable columns get no clause.
		StringBuffer sb = new StringBuffer(pp.getFieldName()).append(" ");
		sb.append(getTypeSql(pp.getPropertyDataType(), pp.getSize(), pp.getPrecision()));
		if(pp.getIsNotNull()) sb.append(" not null");
		return sb;
	}

	@Override
	public StringBuffer modifyTableComment(String tableName, String comment) {
		// Sets the table comment with COMMENT ON TABLE; only the comment text is escaped.
		return new StringBuffer().append("comment on table ").append(tableName)
								 .append("  is '").append(escapeLiteral(comment)).append("';");
	}
}
