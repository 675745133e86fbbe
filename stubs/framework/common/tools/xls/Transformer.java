// Replaces a missing in-house framework class: converts a cell (a jxl Label) before it is written to a sheet.
package framework.common.tools.xls;

import framework.common.exception.FrameworkException;

public interface Transformer {

	/** Receives the cell about to be written (a jxl.write.Label) and returns the cell to write. */
	Object transform(Object value) throws FrameworkException;
}
