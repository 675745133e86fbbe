// Replaces a missing in-house framework class: loads FreeMarker templates from a directory.
package framework.basic.util;

import java.io.File;
import java.io.IOException;

import freemarker.template.Configuration;
import freemarker.template.Template;

public class FreemarkerUtil {

	/** Loads the template {@code name} from the directory {@code dir}, read as UTF-8. */
	public static Template getTemplate(String dir, String name) throws IOException {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_0);
		cfg.setDirectoryForTemplateLoading(new File(dir));
		cfg.setDefaultEncoding("UTF-8");
		return cfg.getTemplate(name);
	}
}
