// Replaces a missing in-house framework class: the end point of a diagram line, <ep .../>, with the start point's attributes.
package framework.basic.diagramvo;

public class DendPoint extends DstartPoint {
}
