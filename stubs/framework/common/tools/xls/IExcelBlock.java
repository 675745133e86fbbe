// Replaces a missing in-house framework class: a table of data exported to one sheet of a workbook.
package framework.common.tools.xls;

public interface IExcelBlock {

	IExcelCell[] getCells();

	/** The 1-based number of the sheet the block is written to. */
	int getSheetNo();

	/** The row of the header; the data rows follow it. */
	int getRowOffset();

	/** The first column of the block. */
	int getColOffset();

	/** The rows: a List of Maps keyed by the cells' map keys. */
	Object getData();

	/** Whether a sequence-number column comes first. */
	boolean isWithSeqNo();

	/** The block's caption, written in the sheet's first row; may be null. */
	String getName();
}
