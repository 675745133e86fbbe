/*
 * Hibernate identifier generator that stamps each BaseMetadata entity with a version and then
 * builds its id from that version. The version comes from the entity itself, else from the static
 * currentVersion shared by every call, else from a MAX(version) query on the entity's class. Any
 * non-blank entity version overwrites currentVersion, so later entities without one inherit it.
 * The id is the existing id or a new UUID, with the version appended.
 */
package mda.metadata.generators;

import java.io.Serializable;
import java.util.List;

import mda.common.tools.UuidUtil;
import mda.metadata.entites.BaseMetadata;

import org.apache.commons.lang.StringUtils;
import org.hibernate.engine.spi.QueryParameters;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.IdentityGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** .
 * @description:用户自定义主键的生成
 */
public class CustomIdGenerator extends IdentityGenerator {

	/** .
	 * 	日志。
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(CustomIdGenerator.class);
	
	/**
	 * current version.
	 */
	public static String currentVersion = null;
	
	public Serializable generate(SessionImplementor session, Object obj) {
		
		BaseMetadata baseMetadata = (BaseMetadata)obj;
		
		String version = baseMetadata.getVersion();
		if(StringUtils.isNotBlank(version)){
			baseMetadata.setVersion(version);
			currentVersion = version;
		}else{
			if(StringUtils.isNotBlank(currentVersion)){
				baseMetadata.setVersion(currentVersion);
			} else{
				// Queries only when no version is known yet; the simple class name is used as the
				// entity name in the query.
				String sql = new StringBuilder(
						"SELECT MAX(t.version) FROM ").append(obj.getClass().getSimpleName()).append(" t").toString();
				QueryParameters qp = new QueryParameters();
				List<String> objs = session.list(sql, qp);
				String maxVersion  = objs.get(0);
				// MAX over an empty table yields null, so the first entity of an empty table gets
				// version 00001.
				if(maxVersion == null) {
					currentVersion = "00001";
					LOGGER.info("use default version {}, because query db version is {}", currentVersion,maxVersion);
				} else {
					currentVersion = maxVersion.toString();
				}
				baseMetadata.setVersion(currentVersion);
				LOGGER.info("query {}'s max version  = {}", obj.getClass().getSimpleName(), maxVersion);
			}
		}
		
		// A non-blank id is reused and gets the version suffix, e.g. id abc with version 00001
		// becomes abc00001.
		if(StringUtils.isNotBlank(baseMetadata.getId())) {
			
			if(LOGGER.isInfoEnabled()) {
				LOGGER.info("entity class = {}", obj);
				LOGGER.info("custom id before value = {}", baseMetadata.getId());
			}
			// An id that already ends in its version (a rebuilt copy) keeps it as it is.
			if(!baseMetadata.getId().endsWith(baseMetadata.getVersion())) {
				baseMetadata.setId(new StringBuilder(baseMetadata.getId()).append(baseMetadata.getVersion()).toString());
			}
			
			return  baseMetadata.getId();
			
		}else{
			// A blank id gets a new UUID followed by the version.
			baseMetadata.setId(new StringBuilder(UuidUtil.getUuid()).append(baseMetadata.getVersion()).toString());
			return  baseMetadata.getId();
		}
		
	}
}
