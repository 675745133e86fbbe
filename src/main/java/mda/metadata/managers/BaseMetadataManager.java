/*
 * Declares the contract shared by managers of every BaseMetadata subtype: IBaseDAO access typed
 * with String, save and remove in single and list form, and lookups by id, name, package, project
 * and version. It also extends the load and before- and after-rebuild listener interfaces, so each
 * implementation takes those events. The rebuild variants return a type the caller's context
 * infers, so a subinterface's manager comes back without a cast.
 */
package mda.metadata.managers;

import framework.common.dao.IBaseDAO;
import framework.common.dao.extend.ISQLSupportDAO;

import java.util.List;

import mda.metadata.AfterRebuildEventListener;
import mda.metadata.BeforeRebuildEventListener;
import mda.metadata.Engine;
import mda.metadata.LoadEventListener;
import mda.metadata.entites.BaseMetadata;

public interface BaseMetadataManager<T extends BaseMetadata> extends
        IBaseDAO<T, String>, LoadEventListener, BeforeRebuildEventListener,
        AfterRebuildEventListener {

    T save(T entity);

    List<T> save(List<T> entities);

    T remove(T entity);

    List<T> remove(List<T> entities);

    void removeByPackageName(String packageName);

    void removeAll();

    T findById(String id);

    /**
     * Ids are varargs, so a caller may pass none, one, or a whole array.
     */
    List<T> findByIds(String... ids);

    T findByName(String name);

    List<T> findByPackageName(String packageName);

    List<T> findByPackageNames(List<String> packageNames);

    List<T> findByProjectId(String projectId);

    List<T> findAll();

    Engine getEngine();

    List<T> findByVersion(String version);

    List<T> findByProjectIdAndVersion(String projectId, String version);

    /**
     * 获取当前注入的版本号
     */
    String getVersion();

    /**
     * Deprecated; the overloads that take a Boolean flag remain current.
     */
    @Deprecated
    public <E extends BaseMetadataManager<T>> E rebuild(String desc);
    
    @Deprecated
    public <E extends BaseMetadataManager<T>> E rebuild(String desc,
            List<String> packageNames);

    public <E extends BaseMetadataManager<T>> E rebuild(String desc,
            Boolean encoding);

    public <E extends BaseMetadataManager<T>> E rebuild(String desc,
            List<String> packageNames, Boolean assembleSql);
    
    public <E extends BaseMetadataManager<T>> E rebuildByPackageNames(String desc,
            List<String> packageNames,Boolean assembleSql);
    
    boolean testField(T t,String fieldName,String[] vals);
    
    ISQLSupportDAO getSQLSupportDAO();
    
}
