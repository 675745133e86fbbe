// Replaces a missing in-house framework class: commons-beanutils BeanUtils plus bean-to-bean transform.
package framework.common.tools.ext;

public class BeanUtils extends org.apache.commons.beanutils.BeanUtils {

	/** Creates a new targetClass instance and copies into it the properties of src that have the same names. */
	public static Object transform(Class<?> targetClass, Object src) {
		try {
			Object target = targetClass.newInstance();
			if (src != null) {
				copyProperties(target, src);
			}
			return target;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot transform " + (src == null ? null : src.getClass().getName())
					+ " into " + targetClass.getName(), e);
		}
	}
}
