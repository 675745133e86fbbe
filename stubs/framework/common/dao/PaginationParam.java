// Replaces a missing in-house framework class: the page and sort a caller asks for.
package framework.common.dao;

/**
 * pageNum counts from 0 (the first row of a page is pageNum * pageSize); a pageSize of -1 (or null)
 * means all rows.
 */
public class PaginationParam {

	private Integer pageNum;

	private Integer pageSize;

	private IBaseDAO.Order[] orders;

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

	public IBaseDAO.Order[] getOrders() {
		return orders;
	}

	public void setOrders(IBaseDAO.Order[] orders) {
		this.orders = orders;
	}
}
