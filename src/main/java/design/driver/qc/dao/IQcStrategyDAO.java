/*
 * Data-access contract for QcStrategy rows, adding lookups by package name and by metadata English
 * display name.
 */
package design.driver.qc.dao;

import design.driver.qc.domain.QcStrategy;

import framework.common.dao.IBaseDAO;

import java.util.List;

public interface IQcStrategyDAO extends IBaseDAO<QcStrategy, String> {

    public List<QcStrategy> getQcStrategyListByPackageName(String packageName);

    public List<QcStrategy> getQcStrategyListByNames(String... names);
}
