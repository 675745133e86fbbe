/*
 * Manages ConsumingModel metadata through LdmManagerImpl. During a version rebuild, it replaces
 * the copied model's filter with fresh expression nodes carrying the new version and the new
 * model's id as owner.
 */
package mda.metadata.managers.db.impl;

import java.util.ArrayList;
import java.util.List;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.ConsumingModel;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.ConsumingModelManager;

/**
 * 消费模型管理器实现类
 */
public class ConsumingModelManagerImpl extends LdmManagerImpl<ConsumingModel> implements ConsumingModelManager {

    public ConsumingModelManagerImpl(String version, Engine engine) {
        super(version, engine, ConsumingModel.class);
    }

    @Override
    public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM,
                                         Boolean isProcessReference) {

        //调用父类预留方法
        super.handleBeforeRebuildEvent(category, oldBM, newBM, isProcessReference);

        // Acts only on rebuild events whose category is this class's string, which
        // BaseMetadataManagerImpl passes when this manager rebuilds.
        if (category.equalsIgnoreCase(this.getClass().toString())) {

            ConsumingModel oldModel = (ConsumingModel) oldBM;
            ConsumingModel newModel = (ConsumingModel) newBM;

            if (oldModel.getFilter() != null) {
                List<ExpressionNode> newFilter = new ArrayList<>();
                // The version argument is the new id's last five characters, which the rebuild
                // sets to the formatted new version. A model without a filter keeps what the
                // property copy gave it.
                RebuildHelper.copyExpressionNode(oldModel.getFilter(),
                        newFilter,
                        newModel.getId().substring(newModel.getId().length() - 5, newModel.getId().length()),
                        newModel.getId());
                newModel.setFilter(newFilter);
            }
        }
    }
}
