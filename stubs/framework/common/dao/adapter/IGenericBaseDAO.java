// Replaces a missing in-house framework class: the marker type of the optional "genericBaseDAO" bean.
package framework.common.dao.adapter;

public interface IGenericBaseDAO {
}
