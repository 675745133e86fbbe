/*
 * Service contract for listing quality-check strategies per package or per metadata name, and for
 * saving many of them at once.
 */
package design.driver.qc.service;

import design.driver.qc.domain.QcStrategy;

import java.util.List;

public interface IQcStrategyService {

    public List<QcStrategy> getQcStrategyListByPackageName(final String packageName);

    public List<QcStrategy> getQcStrategyListByNames(String... names);

    public void save(final QcStrategy... qcStrategies);
}
