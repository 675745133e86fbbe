// Replaces a missing in-house framework class: start-up servlet that records the web application's root path.
package framework.web;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** Real path of the web application's root, ending with a separator. */
	public static String PROJECT_PATH;

	@Override
	public void init() throws ServletException {
		String path = getServletContext().getRealPath("/");
		if (path == null) {
			throw new ServletException("The web application has no real path (unexpanded war)");
		}
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		PROJECT_PATH = path;
		mda.metadata.Constants.PROJECT_PATH = path;
	}
}
