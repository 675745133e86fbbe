/*
 * Declares the manager contract for ExchangingModel; every operation comes from LdmManager.
 */
package mda.metadata.managers;

import mda.metadata.entites.ExchangingModel;

public interface ExchangingModelManager extends LdmManager<ExchangingModel> {

}
