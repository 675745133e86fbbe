/*
 * Spring service that passes each IMetamodelService call to the IMetamodelDAO bean named
 * "metamodelDAO" and adds no logic of its own beyond choosing which DAO method to call. The three
 * write methods run under @Transactional. Reads, pagination and table creation carry no annotation
 * and use whatever transaction the caller or DAO provides.
 */
package design.metamodel.service.impl;

import design.metamodel.dao.IMetamodelDAO;
import design.metamodel.domain.Metamodel;
import design.metamodel.service.IMetamodelService;

import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;
import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MetamodelService implements IMetamodelService {


	@Autowired
	@Qualifier("metamodelDAO")
	private IMetamodelDAO metamodelDAO;

	@Override
	public List<Metamodel> getMetamodelList(Map<String, Object> map) {

			return metamodelDAO.getMetamodelList(map);

	}

	/**
	 * Despite the name, this uses the DAO's conditions lookup, so the map must carry the
	 * parameters that lookup expects.
	 */
	@Override
	public List<Metamodel> getMetamodelListByName(Map<String, Object> conditions) {
		return metamodelDAO.getMetamodelListByConditions(conditions);
	}
	

	@Override
	public Metamodel getMetamodelById(String id) {
		return metamodelDAO.get(id);
	}

	/**
	 * New and existing objects both go through the DAO's update. The caller gets back the DAO's
	 * return value, not the pojo argument.
	 */
	@Override
	@Transactional
	public Metamodel saveOrUpdateMetamodel(Metamodel pojo) throws FrameworkException {
		Metamodel p= metamodelDAO.update(pojo);
		return p;
	}

	/**
	 * The load and the removal run in one transaction, so the removed object is the instance
	 * loaded here.
	 */
	@Override
	@Transactional
	public void deleteMetamodel(String id) throws FrameworkException {
		Metamodel  project= metamodelDAO.get(id);
		metamodelDAO.remove(project );
	}

	/**
	 * Removes by id in one DAO call, without loading each object first. All ids share one
	 * transaction.
	 */
	@Override
	@Transactional
	public void deleteMetamodels(String... ids) throws FrameworkException {
		metamodelDAO.removeById(ids);
	}


	@Override
	public PaginationObject<Metamodel> getMetamodelPaginationObjectByParams4HQL(
			Map<String, Object> parameters,  PaginationParam paginParam) {
		return metamodelDAO.getMetamodelPaginationObjectByParams4HQL(parameters, paginParam);
	}

	@Override
	public List<Metamodel> getListByParams4HQL(Map<String, Object> parameters) {
		return metamodelDAO.getListByParams4HQL(parameters);
	}

	@Override
	public void createDataBaseTable() {
		metamodelDAO.createDatabaseTable();
	}
}
