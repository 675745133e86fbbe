package design.metadata;

import java.io.File;
import java.util.Random;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.metadata.service.IPdmService;
import design.metadata.service.IVdmService;
import design.metadata.service.impl.MetadataService;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;

/** Input of the physical model and data view tests: stored metadata, audits, free versions, shipped templates. */
public abstract class PdmVdmTestSupport extends MetadataTestBase {

	@Resource
	protected IPdmService pdmService;
	@Resource
	protected IVdmService vdmService;
	@Resource
	protected IAuditMetadataService auditService;

	/**
	 * A metadata (enName + uid) in a catalog of its own, whose first property is the key, saved in the version as the screen saves
	 * it (the save makes its physical model and data view) and read back the way the program reads metadata.
	 */
	protected Metadata storedMetadata(String version, String enName, String... props) throws Exception {
		Metadata md = metadata("名" + enName, enName + uid, newCatalog(version).getId(), props);
		for (MetadataProperty p : md.getProperties()) {
			// Only the first property is the key. The comparison is by identity, so equal
			// properties don't matter.
			p.setIsPrimaryKey(p == md.getProperties().get(0));
		}
		// Read back through the version's manager, so the test sees what the program sees after
		// the save.
		return MetadataService.getMetadataManager(version).findById(metadataService.saveOrUpdate(md, audit(version)).getId());
	}

	protected Audit savedAudit(String type, String status, String version) {
		Audit a = new Audit();
		a.setType(type);
		a.setStatus(status);
		a.setProjectId("1");
		a.setMetadataVersion(version);
		return auditService.saveAudit(a);
	}

	/** A version number no other run uses. */
	protected static String freeVersion() {
		// nextInt(79999) gives 0..79998, so the version is 20000..99998. It stays below the 99999
		// the workflow test publishes as the latest.
		return String.valueOf(20000 + new Random().nextInt(79999));
	}

	/** Copies a shipped file or folder of src/main (webapp/... or resources/...) under the scratch PROJECT_PATH. */
	protected void ship(String from, String to) throws Exception {
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		File src = new File("src/main/" + from);
		if (src.isDirectory()) {
			FileUtils.copyDirectory(src, new File(projectDir, to));
		} else {
			FileUtils.copyFile(src, new File(projectDir, to));
		}
	}
}
