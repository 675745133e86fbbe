/*
 * Declares the manager contract for AnalyzingModel, inheriting every LDM operation unchanged.
 */
package mda.metadata.managers;

import mda.metadata.entites.AnalyzingModel;

public interface AnalyzingModelManager extends LdmManager<AnalyzingModel>{

}
