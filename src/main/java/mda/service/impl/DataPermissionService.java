/*
 * Spring service that stores data permissions as parent DataPermission records with
 * DataPermissionPro children, through two DAOs and named queries. Children point to their parent
 * through parentId and copy its identifying and project values. Methods that write are
 * @Transactional, so when called through the Spring proxy the parent and child changes commit or
 * roll back together. Reads that need children load them with one query per parent.
 */
package mda.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mda.metadata.entites.DataPermission;
import mda.metadata.entites.DataPermissionPro;
import mda.metadata.permission.dao.IDataPermissionDAO;
import mda.metadata.permission.dao.IDataPermissionProDAO;
import mda.service.IDataPermissionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据权限Service实现类
 */
@Service
public class DataPermissionService implements IDataPermissionService {

	/** 数据权限DAO **/
	@Autowired(required = false)
    @Qualifier("dataPermissionDAO")
	private IDataPermissionDAO dataPermissionDAO;

	/** 数据权限属性DAO **/
	@Autowired(required = false)
    @Qualifier("dataPermissionProDAO")
	private IDataPermissionProDAO dataPermissionProDAO;

	/**
	 * 设置数据权限DAO
	 */
	public void setDataPermissionDAO(IDataPermissionDAO dataPermissionDAO) {
		this.dataPermissionDAO = dataPermissionDAO;
	}

	/**
	 * 设置数据权限属性DAO
	 */
	public void setDataPermissionProDAO(IDataPermissionProDAO dataPermissionProDAO) {
		this.dataPermissionProDAO = dataPermissionProDAO;
	}

    /**
     * (non-Javadoc)
     * 
     * @see mda.service.IDataPermissionService#getCheckDataPermission(mda.metadata.entites.DataPermission)
     */
    @Override
    public List<DataPermission> getCheckDataPermission(DataPermission dataPermission) throws Exception {
    	
    	// Matches parents on identifying and project, then runs one child query per parent, so ten
    	// parents cost eleven queries.
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put("identifying", dataPermission.getIdentifying());
        map.put("project", dataPermission.getProject());
        List<DataPermission> list = this.dataPermissionDAO
                .findByNamedQuery(
                        "dataPermissionDAO.getListByProject",
                        map);
        for (DataPermission object : list) {
            Map<String, Object> childrenMap = new HashMap<String, Object>();
            childrenMap.put("parentId", object.getId());
            List<DataPermissionPro> childrenList = this.dataPermissionProDAO
            .findByNamedQuery(
                    "dataPermissionPro.getListByParentId",
                    childrenMap);
            object.setChildren(childrenList);
        }
        return list;
    	
    }

    /**
     * (non-Javadoc)
     * 
     * @see mda.service.IDataPermissionService#getDataPermission(java.lang.Long)
     */
    @Override
    public List<DataPermission> getDataPermission(Long project) throws Exception{
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        
        paramsMap = new HashMap<String, Object>();
        // Returns parents only; their children are not loaded here.
        paramsMap.put("project", project);
        List<DataPermission> list = this.dataPermissionDAO
                .findByNamedQuery("dataPermissionDAO.getParentList",
                        paramsMap);
        
        return list;
    }
    
	/**
	 * (non-Javadoc)
	 * @see mda.service.IDataPermissionService#save(java.util.List)
	 */
	@Override
	@Transactional
	public List<DataPermission> save(List<DataPermission> list) throws Exception {
		// Parents are saved first so they have ids before the children copy them into parentId.
		// Each parent needs a non-null children list.
		list = this.dataPermissionDAO.save(list);
		for (DataPermission dataPermission : list) {
			List<DataPermissionPro> childrenList = dataPermission.getChildren();
			for (DataPermissionPro pro : childrenList) {
				pro.setParentId(dataPermission.getId());
				pro.setIdentifying(dataPermission.getIdentifying());
				pro.setProject(dataPermission.getProject());
			}
			this.dataPermissionProDAO.save(childrenList);
		}
		return list;
	}

	/**
	 * (non-Javadoc)
	 * @see mda.service.IDataPermissionService#remove(java.util.List)
	 */
	@Override
	@Transactional
	public List<DataPermission> remove(List<DataPermission> list) throws Exception {
		// Parents and children are removed in the same transaction, so one failing removal rolls
		// back both.
		this.dataPermissionDAO.remove(list);
        for (DataPermission dataPermission : list) {
            List<DataPermissionPro> childrenList = dataPermission.getChildren();
            this.dataPermissionProDAO
            .remove(childrenList);
        }
		return list;
	}

    /**
     * (non-Javadoc)
     * 
     * @see mda.service.IDataPermissionService#update(java.util.List,
     *      mda.metadata.entites.DataPermission)
     */
	@Override
	@Transactional
    public List<DataPermission> update(List<DataPermission> list,
    		DataPermission data) throws Exception {
        // Update works as replace: every parent and child matching data's identifying and project
        // is deleted, then list is saved as new rows.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("identifying", data.getIdentifying());
        paramsMap.put("project", data.getProject());
        
        this.dataPermissionDAO
                .executeNamedQuery(
                        "dataPermissionDAO.removeByDataPermission",
                        paramsMap);
        this.dataPermissionProDAO
                .executeNamedQuery(
                        "dataPermissionPro.deleteProByParentId", paramsMap);
        List<DataPermission> updateList = this.dataPermissionDAO.save(list);
		// Index i pairs each saved parent with the input element at the same position, so save
		// must return parents in input order and the same count.
		for (int i = 0; i < updateList.size(); i++) {
		    DataPermission dataPermission = updateList.get(i);
	        DataPermission oldData = list.get(i);
			dataPermission.setChildren(oldData.getChildren());
			List<DataPermissionPro> childrenList = dataPermission.getChildren();
			for (DataPermissionPro dataPro : childrenList) {
			    // Clearing the id makes each child insert as a new row, since the old rows were
			    // deleted above.
			    dataPro.setId(null);
			    dataPro.setParentId(dataPermission.getId());
			    dataPro.setIdentifying(dataPermission.getIdentifying());
			    dataPro.setProject(dataPermission.getProject());
			}
			childrenList = this.dataPermissionProDAO.save(childrenList);
			dataPermission.setChildren(childrenList);
		}
		return list;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see mda.service.IDataPermissionService#removeByDataPermission(java.util.List)
     */
	@Override
	@Transactional
    public Boolean removeByDataPermission(List<DataPermission> dataList) throws Exception {
	    // For each entry, matching parents are found with their children, and the children are
	    // removed before the parents. The result is true whenever no exception is thrown.
	    for (DataPermission dataPermission : dataList) {
            List<DataPermission> list = getCheckDataPermission(dataPermission);
            for (DataPermission data : list) {
                this.dataPermissionProDAO
                        .remove(data.getChildren());
            }
            this.dataPermissionDAO.remove(list);
        }
	    return true;
    }

    /**
     * (non-Javadoc)
     * 
     * @see mda.service.IDataPermissionService#checkIdentifyingIsExist(java.lang.Long, java.lang.Long)
     */
    @Override
    public Boolean checkIdentifyingIsExist(Long identifying, Long projectId)
            throws Exception {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("identifying", identifying);
        paramsMap.put("project", projectId);
        List<DataPermission> list = this.dataPermissionDAO
                .findByNamedQuery(
                        "dataPermissionDAO.checkIdentifyingIsExist",
                        paramsMap);
        // The result is inverted: true means no record uses this identifying in the project. One
        // matching row gives false.
        if (list != null && list.size() > 0) {
            return false;
        }
        return true;
    }
	
}
