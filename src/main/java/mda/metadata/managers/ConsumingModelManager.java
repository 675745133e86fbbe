/*
 * Declares the manager contract for ConsumingModel, adding nothing to the LDM operations.
 */
package mda.metadata.managers;

import mda.metadata.entites.ConsumingModel;

public interface ConsumingModelManager extends LdmManager<ConsumingModel> {

	
	
}
