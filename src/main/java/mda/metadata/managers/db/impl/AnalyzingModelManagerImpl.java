/*
 * Manages AnalyzingModel metadata through LdmManagerImpl and takes part in version rebuilds. When
 * a rebuild copies an analyzing model into a new version, the handler gives the copy its own
 * filter expression nodes, stamped with the new version and owned by the new id.
 */
package mda.metadata.managers.db.impl;

import java.util.ArrayList;
import java.util.List;

import mda.metadata.Engine;
import mda.metadata.entites.AnalyzingModel;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.AnalyzingModelManager;

/**
 * 分析模型管理器实现类
 */
public class AnalyzingModelManagerImpl extends LdmManagerImpl<AnalyzingModel> implements AnalyzingModelManager {

    public AnalyzingModelManagerImpl(String version, Engine engine) {
        super(version, engine, AnalyzingModel.class);
    }

    @Override
    public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM,
                                         Boolean isProcessReference) {

        //调用父类预留方法
        super.handleBeforeRebuildEvent(category, oldBM, newBM, isProcessReference);

        // The category is the rebuilding manager's class string, so this branch runs only for this
        // class's own rebuild events.
        if (category.equalsIgnoreCase(this.getClass().toString())) {

            AnalyzingModel oldModel = (AnalyzingModel) oldBM;
            AnalyzingModel newModel = (AnalyzingModel) newBM;

            if (oldModel.getFilter() != null) {
                List<ExpressionNode> newFilter = new ArrayList<ExpressionNode>();
                // The last five characters of the new id are the version, because rebuilt ids end
                // in the five-digit version (for example "X00002" gives "00002"). The id must
                // therefore be at least five characters long.
                RebuildHelper.copyExpressionNode(oldModel.getFilter(),
                        newFilter,
                        newModel.getId().substring(newModel.getId().length() - 5, newModel.getId().length()),
                        newModel.getId());
                newModel.setFilter(newFilter);
            }
        }
    }
}
