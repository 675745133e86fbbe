// Replaces a missing in-house framework class: base of the Spring MVC controllers (request map, jqGrid paging, form tokens).
package framework.web.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationParam;
import mda.dao.impl.MDABaseDAO;

public class BaseController {

	/** Name of the one-time token: request attribute and form field; the session key is this plus the action path. */
	public static final String NONCE = "nonce";

	/** Page size when the request gives none. */
	private static final int DEFAULT_PAGE_SIZE = 10;

	protected Logger logger = Logger.getLogger(getClass());

	protected HttpServletRequest getRequest() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	/** Issues a one-time token for the form posting to actionPath: kept in the session and given to the page as request attribute "nonce". */
	protected void createNonce(String actionPath) {
		HttpServletRequest request = getRequest();
		String nonce = UUID.randomUUID().toString();
		request.getSession().setAttribute(NONCE + actionPath, nonce);
		request.setAttribute(NONCE, nonce);
	}

	/** Removes the session's token of the form posted to the current action. */
	protected void clearOptimisticToken() {
		HttpServletRequest request = getRequest();
		HttpSession session = request.getSession(false);
		if (session != null) {
			String uri = request.getRequestURI();
			session.removeAttribute(NONCE + uri.substring(uri.lastIndexOf('/')));
		}
	}

	/** The current request's parameters as a mutable map: a single value as a String, several as a String[]. */
	protected Map<String, Object> getRequestMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> e : getRequest().getParameterMap().entrySet()) {
			String[] values = e.getValue();
			map.put(e.getKey(), values.length == 1 ? values[0] : values);
		}
		return map;
	}

	/** The page and sort that jqGrid sends: page (from 1; the framework's pageNum counts from 0), rows, sidx, sord. */
	protected PaginationParam getPaginationParam() {
		HttpServletRequest request = getRequest();
		PaginationParam param = new PaginationParam();
		param.setPageNum(Math.max(1, NumberUtils.toInt(request.getParameter("page"), 1)) - 1);
		param.setPageSize(Math.max(1, NumberUtils.toInt(request.getParameter("rows"), DEFAULT_PAGE_SIZE)));
		String sidx = request.getParameter("sidx");
		if (StringUtils.isNotBlank(sidx)) {
			param.setOrders(new IBaseDAO.Order[] { IBaseDAO.Order.create(sidx.trim(), "desc".equalsIgnoreCase(request.getParameter("sord"))) });
		} else {
			param.setOrders(new IBaseDAO.Order[0]);
		}
		return param;
	}

	/** Undoes the front end's encoding of special characters (esba for &lt;, esbb for &gt;, ...) in posted JSON. */
	public static String decodeToString4Special(String value) {
		return MDABaseDAO.decodeToString4Special(value);
	}
}
