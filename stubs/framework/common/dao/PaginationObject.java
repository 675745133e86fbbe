// Replaces a missing in-house framework class: one page of query results with the total row count.
package framework.common.dao;

import java.util.List;

public class PaginationObject<T> {

	private Integer pageNum;

	private Integer pageSize;

	private int rowCount;

	private List<T> resultList;

	public PaginationObject() {
	}

	public Integer getPageNum() {
		return pageNum;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public List<T> getResultList() {
		return resultList;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}

	/**
	 * The number of pages; everything is one page when no positive page size is set.
	 */
	public int getPageCount() {
		if (pageSize == null || pageSize.intValue() <= 0) {
			return rowCount > 0 ? 1 : 0;
		}
		return (rowCount + pageSize.intValue() - 1) / pageSize.intValue();
	}
}
