package mda.dao.impl;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;

/**
 * jsqlparser's table finder that also renames a table wherever the parsed statement names it.
 */
public class TablesNamesFinder extends net.sf.jsqlparser.util.TablesNamesFinder {

	private String oldTable;

	private String newTable;

	/**
	 * Renames every table called oldTable (case-insensitive) to newTable, in the statement given,
	 * and returns that statement; a null statement is returned as is.
	 */
	public Select replaceTableNmae(Select select, String oldTable, String newTable) {
		if (select == null) {
			return null;
		}
		// visit reads these fields while getTables walks, so they are set first; one instance
		// holds one rename at a time.
		this.oldTable = oldTable;
		this.newTable = newTable;
		// Walks the whole statement, calling visit(Table) for every table it names.
		getTables((Statement) select);
		return select;
	}

	@Override
	public void visit(Table table) {
		if (table.getName() != null && table.getName().equalsIgnoreCase(oldTable)) {
			table.setName(newTable);
		}
		// The parent visit still runs, so the table is recorded under its new name.
		super.visit(table);
	}

	@Override
	public void visit(Column column) {
		// A column qualified by the table name itself (no alias) follows the rename.
		Table table = column.getTable();
		// Columns qualified by an alias keep it, since only the table name is compared.
		if (table != null && table.getName() != null && table.getName().equalsIgnoreCase(oldTable)) {
			table.setName(newTable);
		}
		super.visit(column);
	}
}
