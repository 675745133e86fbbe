// Replaces a missing in-house framework class: an Excel column given by map key, header and optional transformer.
package framework.common.tools.xls.impl;

import framework.common.tools.xls.IExcelCell;
import framework.common.tools.xls.Transformer;

public class SimpleExcelCell implements IExcelCell {

	private String mapKey;
	private String title;
	private Transformer transformer;

	public SimpleExcelCell(String mapKey, String title) {
		this(mapKey, title, null);
	}

	public SimpleExcelCell(String mapKey, String title, Transformer transformer) {
		this.mapKey = mapKey;
		this.title = title;
		this.transformer = transformer;
	}

	public String getMapKey() {
		return mapKey;
	}

	public String getTitle() {
		return title;
	}

	public Transformer getTransformer() {
		return transformer;
	}
}
