/*
 * Contract for reading CodeRef records by id, as parent lists, or as children of a parent.
 */
package design.metadata.service;

import design.metadata.domain.CodeRef;

import java.util.List;
import java.util.Map;

public interface ICodeRefService {
    public CodeRef getCodeRefById(Long id);
    
    public List<CodeRef> getCodeRefParentList(Map<String, Object> reqMap);
    
    public List<CodeRef> getCodeRefListByParent(Map<String, Object> reqMap);
}
