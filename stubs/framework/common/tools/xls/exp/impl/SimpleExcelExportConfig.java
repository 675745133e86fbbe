// Replaces a missing in-house framework class: the blocks and sheet titles of an Excel export.
package framework.common.tools.xls.exp.impl;

import framework.common.tools.xls.IExcelBlock;

public class SimpleExcelExportConfig {

	private IExcelBlock[] blocks;
	private String[] sheetTitles;

	public SimpleExcelExportConfig(IExcelBlock[] blocks, String[] sheetTitles) {
		this.blocks = blocks;
		this.sheetTitles = sheetTitles;
	}

	public IExcelBlock[] getBlocks() {
		return blocks;
	}

	/** One title per sheet, in order. */
	public String[] getSheetTitles() {
		return sheetTitles;
	}
}
