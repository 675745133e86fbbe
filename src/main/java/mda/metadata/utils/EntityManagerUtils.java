/*
 * Keeps one EntityManager in a static field that all callers share; the getter returns null until
 * the setter is called.
 */
package mda.metadata.utils;

import javax.persistence.EntityManager;

public class EntityManagerUtils {

	private static EntityManager currentEntityManager;

	public static EntityManager getCurrentEntityManager() {
		return currentEntityManager;
	}

	public static void setCurrentEntityManager(EntityManager entityManager) {
		currentEntityManager = entityManager;
	}

}
