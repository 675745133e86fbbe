// Replaces a missing in-house framework class: resolves view names that begin with "@" to the pages kept as attachments.
package framework.web.view;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.springframework.core.Ordered;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.context.support.WebApplicationObjectSupport;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.view.InternalResourceView;

import framework.basic.dao.IAttachmentDAO;
import framework.basic.domain.Attachment;
import framework.basic.service.ILOBService;

/**
 * "@name" is the page "name.jsp" attached to entityName (entity name and id alike): its content is written to
 * generatePath under the web application's root and the request is forwarded there. A name with no such attachment
 * is a page of the framework, in pagePath. Other view names are left to the next resolver.
 */
public class AttachmentViewResolver extends WebApplicationObjectSupport implements ViewResolver, Ordered {

	public static final String PREFIX = "@";

	private IAttachmentDAO attachmentDAO;

	private ILOBService lobService;

	private String entityName;

	private final String suffix = ".jsp";

	private final String generatePath = "/WEB-INF/generate/";

	private final String pagePath = "/WEB-INF/views/";

	@Override
	public View resolveViewName(String viewName, Locale locale) throws Exception {
		if (!viewName.startsWith(PREFIX)) {
			return null;
		}
		String fileName = viewName.substring(PREFIX.length()) + suffix;
		for (Attachment attachment : attachmentDAO.getAttachmentListByEntity(entityName, entityName)) {
			if (fileName.equals(attachment.getFileName())) {
				byte[] content = lobService.getByteByLOBFileId(attachment.getFileId());
				File file = new File(getServletContext().getRealPath(generatePath + fileName));
				// rewritten only when changed, so the page is not compiled again on every request
				if (!file.isFile() || !Arrays.equals(content, FileCopyUtils.copyToByteArray(file))) {
					file.getParentFile().mkdirs();
					FileCopyUtils.copy(content, file);
				}
				return new InternalResourceView(generatePath + fileName);
			}
		}
		return new InternalResourceView(pagePath + fileName);
	}

	public void setAttachmentDAO(IAttachmentDAO attachmentDAO) {
		this.attachmentDAO = attachmentDAO;
	}

	public void setLobService(ILOBService lobService) {
		this.lobService = lobService;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}
}
