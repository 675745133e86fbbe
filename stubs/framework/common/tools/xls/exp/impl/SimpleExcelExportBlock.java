// Replaces a missing in-house framework class: a block of rows exported to one sheet.
package framework.common.tools.xls.exp.impl;

import framework.common.tools.xls.IExcelBlock;
import framework.common.tools.xls.IExcelCell;

public class SimpleExcelExportBlock implements IExcelBlock {

	private IExcelCell[] cells;
	private int sheetNo;
	private int rowOffset;
	private int colOffset;
	private Object data;
	private boolean withSeqNo;
	private String name;

	public SimpleExcelExportBlock(IExcelCell[] cells, int sheetNo, int rowOffset, int colOffset, Object data,
			boolean withSeqNo, String name) {
		this.cells = cells;
		this.sheetNo = sheetNo;
		this.rowOffset = rowOffset;
		this.colOffset = colOffset;
		this.data = data;
		this.withSeqNo = withSeqNo;
		this.name = name;
	}

	public IExcelCell[] getCells() {
		return cells;
	}

	public int getSheetNo() {
		return sheetNo;
	}

	public int getRowOffset() {
		return rowOffset;
	}

	public int getColOffset() {
		return colOffset;
	}

	public Object getData() {
		return data;
	}

	public boolean isWithSeqNo() {
		return withSeqNo;
	}

	public String getName() {
		return name;
	}
}
