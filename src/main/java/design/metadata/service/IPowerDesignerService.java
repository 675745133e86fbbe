/*
 * Contract for PowerDesigner files: handling a local temp file, deleting files, and reflecting
 * uploaded model bytes under an Audit.
 */
package design.metadata.service;

import design.audit.domain.Audit;

import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface IPowerDesignerService {

	/**
	 * 对本地临时文件进行操作，并返回具体操作
	 */
	StringBuffer tempOperateFile(String fileName);

	boolean deleteFile(String filePath);

	Map<String, Object> reflectDesigner(byte[] fileContent,
			Audit audit, String importDesignerType) throws ParserConfigurationException,
			SAXException, IOException;

}
