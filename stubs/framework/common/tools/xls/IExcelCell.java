// Replaces a missing in-house framework class: one column of an exported Excel block.
package framework.common.tools.xls;

public interface IExcelCell {

	/** The key of the column's value in each data map. */
	String getMapKey();

	/** The column header. */
	String getTitle();

	/** Converts the written cell; may be null. */
	Transformer getTransformer();
}
