/*
 * Manages ExchangingModel metadata through LdmManagerImpl. On the before-rebuild event raised by
 * its own rebuild, it gives the copied model new filter expression nodes for the new version. The
 * inherited handler runs first.
 */
package mda.metadata.managers.db.impl;

import java.util.ArrayList;
import java.util.List;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.ExchangingModel;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.ExchangingModelManager;

/**
 * 数据交换模型管理器实现类
 */
public class ExchangingModelManagerImpl extends LdmManagerImpl<ExchangingModel> implements ExchangingModelManager {

    public ExchangingModelManagerImpl(String version, Engine engine) {
        super(version, engine, ExchangingModel.class);
    }

    @Override
    public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM,
                                         Boolean isProcessReference) {

        //调用父类预留方法
        super.handleBeforeRebuildEvent(category, oldBM, newBM, isProcessReference);

        // Other managers' rebuild events carry their own class string as category and pass through
        // without effect here.
        if (category.equalsIgnoreCase(this.getClass().toString())) {

            ExchangingModel oldModel = (ExchangingModel) oldBM;
            ExchangingModel newModel = (ExchangingModel) newBM;

            // When the old model has a filter, the new model gets copies of its filter nodes in the
            // new version, as the consuming and analyzing models do.
            if (oldModel.getFilter() != null) {
                List<ExpressionNode> newFilter = new ArrayList<>();
                // The nodes are copied with the new id's five-character version suffix and the new
                // id itself, so the copied filter belongs to the new model in the new version. The
                // id must be at least five characters long.
                RebuildHelper.copyExpressionNode(oldModel.getFilter(),
                        newFilter,
                        newModel.getId().substring(newModel.getId().length() - 5, newModel.getId().length()),
                        newModel.getId());
                newModel.setFilter(newFilter);
            }
        }
    }
}
