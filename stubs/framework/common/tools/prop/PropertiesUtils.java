// Replaces a missing in-house framework class: loads properties files from the classpath or the file system.
package framework.common.tools.prop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesUtils {

	/** The framework's default properties file, a classpath resource. */
	public static final String DEFAULT_PROPERTIES = "framework.properties";

	/** Loads the classpath resource name through the given class loader. */
	public static Properties getProperties(ClassLoader classLoader, String name) {
		InputStream in = classLoader.getResourceAsStream(name);
		if (in == null) {
			throw new IllegalArgumentException("Properties resource not found on the classpath: " + name);
		}
		return load(in, name);
	}

	/** Loads the file at path; when no such file exists, loads the classpath resource of that file name. */
	public static Properties getProperties(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return getProperties(PropertiesUtils.class.getClassLoader(), file.getName());
		}
		try {
			return load(new FileInputStream(file), path);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read properties file " + path, e);
		}
	}

	/** Reads key from framework.properties; null when the key is not set. A JVM system property of that name overrides it. */
	public static String getDefaultPropertiesValue(String key) {
		return System.getProperty(key, defaultProperties().getProperty(key));
	}

	private static Properties defaults;

	/** framework.properties, read once. */
	private static synchronized Properties defaultProperties() {
		if (defaults == null) {
			defaults = getProperties(PropertiesUtils.class.getClassLoader(), DEFAULT_PROPERTIES);
		}
		return defaults;
	}

	/** A JVM system property of the same name overrides a loaded value, as it does for the Spring context's placeholders. */
	private static Properties load(InputStream in, String name) {
		Properties properties = new Properties();
		try {
			properties.load(new InputStreamReader(in, "UTF-8"));
			for (String key : properties.stringPropertyNames()) {
				properties.setProperty(key, System.getProperty(key, properties.getProperty(key)));
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read properties " + name, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
		return properties;
	}
}
