// Replaces a missing in-house framework class: layout of a diagram line's end point.
package framework.basic.diagramEnum;

public enum Layout {
	vertical
}
