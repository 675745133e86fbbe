// Replaces a missing in-house framework class: start-up servlet giving static access to the beans of the web application context.
package framework.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class InitExtServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static ServletContext servletContext;

	@Override
	public void init() {
		servletContext = getServletContext();
	}

	/** The bean of that name in the Spring context of the servlet context this servlet was initialised in. */
	public static Object getBean(String name) {
		if (servletContext == null) {
			throw new IllegalStateException("InitExtServlet has not been initialised");
		}
		return WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext).getBean(name);
	}
}
