// Replaces a missing in-house framework class: writes an Excel workbook to a stream.
package framework.common.tools.xls.exp;

import java.io.OutputStream;

import framework.common.exception.FrameworkException;

public interface IExcelExportService {

	void exportExcel(OutputStream out) throws FrameworkException;
}
