// Replaces a missing in-house framework class: marks a class as a model shown by the UI.
package framework.web.ui.model;

public interface IBaseUIModel {
}
