// Replaces a missing in-house framework class: exports blocks of map rows to an .xls workbook with jxl.
package framework.common.tools.xls.exp.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import framework.common.exception.FrameworkException;
import framework.common.tools.xls.IExcelBlock;
import framework.common.tools.xls.IExcelCell;
import framework.common.tools.xls.exp.IExcelExportService;

public class JxlExcelExportService implements IExcelExportService {

	private SimpleExcelExportConfig config;

	public JxlExcelExportService(SimpleExcelExportConfig config) {
		this.config = config;
	}

	/**
	 * Writes one sheet per sheet title and each block to its sheet: the caption in the first row, the header row at
	 * the block's row offset, then one row per data map. The stream is closed afterwards.
	 */
	public void exportExcel(OutputStream out) throws FrameworkException {
		try {
			WritableWorkbook workbook = Workbook.createWorkbook(out);
			String[] titles = config.getSheetTitles();
			for (int i = 0; i < titles.length; i++) {
				workbook.createSheet(titles[i] == null ? "Sheet" + (i + 1) : titles[i], i);
			}
			for (IExcelBlock block : config.getBlocks()) {
				if (block.getSheetNo() < 1 || block.getSheetNo() > titles.length) {
					throw new FrameworkException("", "No sheet " + block.getSheetNo() + " for the block " + block.getName());
				}
				writeBlock(workbook.getSheet(block.getSheetNo() - 1), block);
			}
			workbook.write();
			workbook.close();
		} catch (IOException e) {
			throw exportFailed(e);
		} catch (WriteException e) {
			throw exportFailed(e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	private void writeBlock(WritableSheet sheet, IExcelBlock block) throws WriteException, FrameworkException {
		int row = block.getRowOffset();
		int col = block.getColOffset();
		if (block.getName() != null && row > 0) {
			sheet.addCell(new Label(col, 0, block.getName()));
		}
		IExcelCell[] cells = block.getCells();
		int first = col;
		if (block.isWithSeqNo()) {
			sheet.addCell(new Label(col, row, "序号"));
			first++;
		}
		for (int c = 0; c < cells.length; c++) {
			sheet.addCell(new Label(first + c, row, cells[c].getTitle()));
		}
		List<?> data = (List<?>) block.getData();
		if (data == null) {
			return;
		}
		for (int r = 0; r < data.size(); r++) {
			int dataRow = row + 1 + r;
			Map<?, ?> item = (Map<?, ?>) data.get(r);
			if (block.isWithSeqNo()) {
				sheet.addCell(new Number(col, dataRow, r + 1));
			}
			for (int c = 0; c < cells.length; c++) {
				Object value = item == null ? null : item.get(cells[c].getMapKey());
				Label label = new Label(first + c, dataRow, value == null ? "" : String.valueOf(value));
				Object cell = label;
				if (cells[c].getTransformer() != null) {
					cell = cells[c].getTransformer().transform(label);
				}
				sheet.addCell(cell instanceof WritableCell ? (WritableCell) cell
						: new Label(first + c, dataRow, cell == null ? "" : String.valueOf(cell)));
			}
		}
	}

	private FrameworkException exportFailed(Exception e) {
		FrameworkException fe = new FrameworkException("", "Excel export failed: " + e.getMessage());
		fe.initCause(e);
		return fe;
	}
}
