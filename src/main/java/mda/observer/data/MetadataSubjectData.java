/*
 * Bean that carries a change to observers: the ids to delete, the comparison result for one
 * Metadata object and the comparison results for its properties. Each setter stores the reference
 * it is given, and every field stays null until set.
 */
package mda.observer.data;

import java.util.List;

import mda.compare.domain.CompareResult;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;

public class MetadataSubjectData {

    private List<String> deleteIds; 
    
    private CompareResult<Metadata> metadataCompareResult;
    
    private List<CompareResult<MetadataProperty>> propertyCompareResults;

    public List<String> getDeleteIds() {
        return deleteIds;
    }

    public void setDeleteIds(List<String> deleteIds) {
        this.deleteIds = deleteIds;
    }

    public CompareResult<Metadata> getMetadataCompareResult() {
        return metadataCompareResult;
    }

    public void setMetadataCompareResult(
            CompareResult<Metadata> metadataCompareResult) {
        this.metadataCompareResult = metadataCompareResult;
    }

    public List<CompareResult<MetadataProperty>> getPropertyCompareResults() {
        return propertyCompareResults;
    }

    public void setPropertyCompareResults(
            List<CompareResult<MetadataProperty>> propertyCompareResults) {
        this.propertyCompareResults = propertyCompareResults;
    }
    
}
