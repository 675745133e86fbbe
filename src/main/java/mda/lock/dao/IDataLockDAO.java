/*
 * Declares save, update, remove and named-query operations; DataLock and Long here are type
 * parameters, not classes.
 */
package mda.lock.dao;

import java.util.Map;

public interface IDataLockDAO<DataLock, Long> {

    DataLock findByNamedQuery(Map<String, Object> parms);

    DataLock remove(DataLock persistentInstance);

    DataLock update(DataLock persistentInstance);

    DataLock save(DataLock persistentInstance);

    int executeNamedQuery(Map<String, Object> parms);
}
