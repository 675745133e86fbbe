/*
 * Builds quality-check strategy lists by pairing stored QcStrategy rows with current metadata
 * records, and writes edited strategies back. Each lookup queries the stored strategies and the
 * metadata separately, with the whole-version constant, then merges them. The merged result has
 * one strategy per metadata item, and any item without a stored row gets a default strategy.
 */
package design.driver.qc.service.impl;

import design.ConstantsIdse;
import design.driver.qc.dao.IQcStrategyDAO;
import design.driver.qc.domain.QcStrategy;
import design.driver.qc.service.IQcStrategyService;
import design.metadata.service.IMetadataService;
import design.metadata.service.impl.MetadataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import mda.common.tools.UuidUtil;
import mda.metadata.entites.Metadata;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class QcStrategyService implements IQcStrategyService {

	@Resource
	private IQcStrategyDAO qcStrategyDAO;

	@Resource
	private IMetadataService metadataSerivce;

	@Override
	public List<QcStrategy> getQcStrategyListByPackageName(final String packageName) {
		List<QcStrategy> list = qcStrategyDAO.getQcStrategyListByPackageName(packageName);

		List<Metadata> metadataList = metadataSerivce.getMetadataListByPackageId(ConstantsIdse.VERSION_WHOLE, packageName);
		return mergeMetadatas(list, metadataList);
	}

	@Override
	public List<QcStrategy> getQcStrategyListByNames(String... names) {
		List<QcStrategy> list = qcStrategyDAO.getQcStrategyListByNames(names);

		List<Metadata> metadataList = MetadataService.getMetadataManager(ConstantsIdse.VERSION_WHOLE).findByEnNames(names);
		return mergeMetadatas(list, metadataList);
	}

	/**
	 * Returns one strategy per metadata item, in metadataList order, and drops stored strategies
	 * whose metadata is not in metadataList. Example: a strategy is stored for A and the metadata
	 * list is A, B. A's stored row is reused, and B gets a fresh strategy with all checks on.
	 */
	private List<QcStrategy> mergeMetadatas(final List<QcStrategy> list, final List<Metadata> metadataList) {
		Map<String, QcStrategy> strategyMap = new HashMap<String, QcStrategy>();
		for (QcStrategy strategy : list) {
			// Keyed by metadata id, so each stored strategy must have its metadata set. If two
			// stored strategies share one metadata, the later one in the list wins.
			strategyMap.put(strategy.getMetadata().getId(), strategy);
		}

		List<QcStrategy> rsList = new ArrayList<QcStrategy>();
		for (Metadata metadata : metadataList) {
			QcStrategy tmpStrategy = strategyMap.get(metadata.getId());
			if (tmpStrategy == null) {
				tmpStrategy = QcStrategy.createByMetadata(metadata);
				// The "new:" prefix sets ids made here apart from ids loaded from the table.
				tmpStrategy.setId(new StringBuilder("new:").append(UuidUtil.getUuid()).toString());
			} else {
				// Puts the freshly loaded metadata object on the stored strategy in place of the
				// one it came with.
				tmpStrategy.setMetadata(metadata);
			}
			rsList.add(tmpStrategy);
		}
		return rsList;
	}

	@Transactional
	@Override
	public void save(final QcStrategy... qcStrategies) {
		// Hands the whole array to the base DAO's update within a single transaction.
		qcStrategyDAO.update(qcStrategies);
	}
}
