// Replaces a missing in-house framework class: an ER diagram, written as <er><nodes/><lines/></er>.
package framework.basic.diagramvo;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("er")
public class Ddiagram {

	private List<Dnode> nodes = new ArrayList<Dnode>();

	private List<Dline> lines = new ArrayList<Dline>();

	public List<Dnode> getNodes() {
		return nodes;
	}

	public List<Dline> getLines() {
		return lines;
	}
}
