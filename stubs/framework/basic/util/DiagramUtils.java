// Replaces a missing in-house framework class: writes diagram beans as the ER-diagram XML.
package framework.basic.util;

import com.thoughtworks.xstream.XStream;

import framework.basic.diagramvo.Ddiagram;
import framework.basic.diagramvo.DendPoint;
import framework.basic.diagramvo.Dfield;
import framework.basic.diagramvo.Dline;
import framework.basic.diagramvo.Dnode;
import framework.basic.diagramvo.DstartPoint;

public class DiagramUtils {

	private static final XStream XSTREAM = new XStream();

	static {
		XSTREAM.processAnnotations(new Class<?>[] { Ddiagram.class, Dnode.class, Dfield.class, Dline.class, DstartPoint.class, DendPoint.class });
	}

	/** Gives {@code <er><nodes><node ...><field .../></node></nodes><lines><line ...><sp .../><ep .../></line></lines></er>}. */
	public static String objToXml(Ddiagram diagram) {
		return XSTREAM.toXML(diagram);
	}
}
