package mda.service;

import java.util.List;

import mda.metadata.entites.DataPermission;

/**
 * 数据权限Service接口类
 */
public interface IDataPermissionService {

    /**
     * 获取项目下的数据权限
     * @param project
     * @return
     * @throws Exception
     */
    List<DataPermission> getDataPermission(Long project) throws Exception;
    
    /**
     * 保存数据权限
     * @param dataPermissions
     * @return
     * @throws Exception
     */
    List<DataPermission> save(List<DataPermission> dataPermissions) throws Exception;
    
    /**
     * 删除数据权限
     * @param dataPermissions
     * @return
     * @throws Exception
     */
    List<DataPermission> remove(List<DataPermission> dataPermissions) throws Exception;
    
    /**
     * 修改数据权限
     * @param dataPermissions
     * @param data
     * @return
     * @throws Exception
     */
    List<DataPermission> update(List<DataPermission> dataPermissions,
            DataPermission data) throws Exception;

    /**
     * 通过数据权限进行删除数据权限
     * @param dataPermissions
     * @return
     * @throws Exception
     */
    Boolean removeByDataPermission(List<DataPermission> dataPermissions) throws Exception; 
    
    /**
     * 查询数据权限
     * @param dataPermission
     * @return
     * @throws Exception
     */
    List<DataPermission> getCheckDataPermission(DataPermission dataPermission) throws Exception;
    
    /**
     * 验证标识是否存在
     * @param identifying
     * @param projectId
     * @return
     * @throws Exception
     */
    Boolean checkIdentifyingIsExist(Long identifying, Long projectId) throws Exception;
}
