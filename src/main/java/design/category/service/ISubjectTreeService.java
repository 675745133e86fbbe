/*
 * Declares how a caller gets SubjectVO tree entries for a parent id, type and version, optionally
 * narrowed by usage.
 */
package design.category.service;

import design.category.vo.SubjectVO;

import java.util.List;

public interface ISubjectTreeService
{

    public List<SubjectVO> getSubjectVoList(String pid, String type, String version);

    public List<SubjectVO> getSubjectVoList(String pid, String type, String version, String usage);

}
