package mda.metadata.interceptors;

import java.io.Serializable;

import mda.metadata.entites.BaseMetadata;

import org.apache.commons.lang.StringUtils;
import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate interceptor that fills in a missing version and project id on each BaseMetadata being
 * saved, reusing the last non-blank values its session has seen.
 */
public class InjectVersionInterceptor extends EmptyInterceptor {

    private static final long serialVersionUID = -2614433076267838227L;

    private static final Logger LOGGER = LoggerFactory.getLogger(InjectVersionInterceptor.class);

    /**
     * Kept per instance, and each session gets an instance of its own (the session-scoped
     * interceptor setting); the last entity the session saved with a value sets the default for
     * its later saves.
     */
    private String currentProjectId = null;
    private String currentVersion = null;

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames,
            Type[] types) {
        // 注入版本
        if (entity instanceof BaseMetadata) {
            BaseMetadata baseMetadata = (BaseMetadata) entity;

            // 设置元数据版本
            String version = baseMetadata.getVersion();
            // A non-blank version on the entity wins and becomes the new default, e.g. saving
            // "1.2" makes later blank-version saves get "1.2".
            if (StringUtils.isNotBlank(version)) {
                baseMetadata.setVersion(version);
                currentVersion = version;
            } else if (StringUtils.isNotBlank(currentVersion)) {
                baseMetadata.setVersion(currentVersion);
            } else {
                // With no value on the entity and none remembered, the save still goes ahead; the
                // exception is built only so the log shows the stack trace.
                LOGGER.error("no version in this entity " + entity.getClass(),
                        new Exception("no version in this entity " + entity.getClass()));
            }

            LOGGER.info("on save before set version = {}", baseMetadata.getVersion());

            // 设置项目id
            String projectId = baseMetadata.getProjectId();
            // Same rule as the version: a non-blank project id wins and is remembered for later
            // entities.
            if (StringUtils.isNotBlank(projectId)) {
                baseMetadata.setProjectId(projectId);
                currentProjectId = projectId;
            } else if (StringUtils.isNotBlank(currentProjectId)) {
                baseMetadata.setProjectId(currentProjectId);
            } else {
                LOGGER.error("no project id in this entity " + entity.getClass(),
                        new Exception("no project id in this entity " + entity.getClass()));
            }

            LOGGER.info("on save before set project id = {}", baseMetadata.getProjectId());

            // The values to insert are taken from the state array, so it gets the same values.
            for (int i = 0; i < propertyNames.length; i++) {
                if ("version".equals(propertyNames[i])) {
                    state[i] = baseMetadata.getVersion();
                } else if ("projectId".equals(propertyNames[i])) {
                    state[i] = baseMetadata.getProjectId();
                }
            }
            return true;
        }

        return super.onSave(entity, id, state, propertyNames, types);
    }
}
