// Replaces a missing in-house framework class: stores and reads binary large objects (PUB_LOBFILE).
package framework.basic.service;

import framework.common.exception.FrameworkException;

public interface ILOBService {

	/** Stores the bytes and returns the id of the new LOB file. */
	Long saveLOBFile(byte[] content);

	byte[] getByteByLOBFileId(Long fileId) throws FrameworkException;

	void removeLOBFile(Long fileId);
}
