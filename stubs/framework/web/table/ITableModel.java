// Replaces a missing in-house framework class: the rows of a UI table.
package framework.web.table;

import java.util.List;

public interface ITableModel {

	List<?> getRows();
}
