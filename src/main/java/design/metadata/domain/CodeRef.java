package design.metadata.domain;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 代码表及代码表项: a code table has pid 0, its items have the table (or a parent item) as pid.
 */
@Entity
@Table(name = "code_ref_code")
@NamedQueries({
        // A code table has pid null or 0, and both forms match here.
        @NamedQuery(name = "getCodeRefParentList",
                query = " from CodeRef t where (t.pid is null or t.pid = 0) and t.name like concat('%', :searchText, '%') order by t.id"),
        // The parent itself, its items and their items, parents before children as
        // ListUtils.sortListByParent needs; pid 0 gives all code tables with their items.
        @NamedQuery(name = "getCodeRefListByParent",
                query = " from CodeRef t where t.id = :pid or t.pid = :pid"
                        + " or t.pid in (select c.id from CodeRef c where c.pid = :pid) order by t.pid, t.id") })
public class CodeRef implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    private Long pid;

    private String name;

    // Not stored: null after loading until the tree is built.
    @Transient
    private List<CodeRef> children;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The column is numeric, the bean property a String, as ListUtils.sortListByParent reads it.
     */
    public String getPid() {
        // pid 5 reads as "5"; null stays null.
        return pid == null ? null : pid.toString();
    }

    public void setPid(String pid) {
        // null and "" both store null; text that is not a whole number makes Long.valueOf throw
        // NumberFormatException.
        this.pid = pid == null || pid.length() == 0 ? null : Long.valueOf(pid);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CodeRef> getChildren() {
        return children;
    }

    public void setChildren(List<CodeRef> children) {
        this.children = children;
    }
}
