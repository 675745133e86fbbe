package mda.handler;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Rows to update through a data view, together with the name of that view.
 */
public class DataRoleVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vdmName;

	/**
	 * One map per row, keyed by name. vdmName names the view the rows are written through.
	 */
	private List<Map<String, Object>> dataList;

	public String getVdmName() {
		return vdmName;
	}

	public void setVdmName(String vdmName) {
		this.vdmName = vdmName;
	}

	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}
}
