/*
 * Saves expression nodes for a random owner through the service and reads them back through the
 * static expression manager of version "00001". The DAO's two list methods must agree with that
 * manager. No transaction rolls these writes back, so the final save of an empty list is what
 * removes the owner's nodes.
 */
package design.metadata;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.metadata.service.IExpressionNodeService;
import design.metadata.service.impl.ExpressionNodeService;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.IExpressionNodeDAO;

/** Filter expressions of a data view: saving a list (nodes already tied to their owner) replaces the owner's old nodes. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ExpressionNodeServiceTest {

	@Resource
	private IExpressionNodeService expressionNodeService;
	@Resource
	private IExpressionNodeDAO expressionNodeDAO;

	private static ExpressionNode node(String owner, String name, Boolean isAssociate) {
		// Every node gets the same constructor values "1" and "=", so nodes differ only by name,
		// owner and isAssociate.
		ExpressionNode n = new ExpressionNode(name, "1", "=");
		n.setOwner(owner);
		n.setIsAssociate(isAssociate);
		return n;
	}

	private static Set<String> names(String owner) {
		// Reads through the manager of version "00001", the one every check here uses.
		return names(ExpressionNodeService.getExpressionManager("00001").getExpressionNodeList(owner));
	}

	private static Set<String> names(List<ExpressionNode> nodes) {
		Set<String> names = new HashSet<String>();
		for (ExpressionNode n : nodes) {
			names.add(n.getName());
		}
		return names;
	}

	@Test
	public void savingANodeListReplacesTheOwnersOldNodes() {
		// A random owner keeps these nodes apart from any others in the shared database.
		String owner = "vdm" + UUID.randomUUID();
		ExpressionNode a = node(owner, "a", true), b = node(owner, "b", false), c = node(owner, "c", false);
		expressionNodeService.saveExpressionNodeList(new ArrayList<ExpressionNode>(Arrays.asList(a, b, c)), owner, null);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), names(owner));
		assertEquals(names(owner), names(expressionNodeDAO.getExpressionNodeList(owner)));
		assertEquals(names(owner), names(expressionNodeDAO.getExpressionNodeList(owner, null)));
		// kept by id: b; new: d; dropped: c. With isAssociate "true" only associated old nodes may go, so c stays
		List<ExpressionNode> next = new ArrayList<ExpressionNode>(Arrays.asList(b, node(owner, "d", false)));
		expressionNodeService.saveExpressionNodeList(next, owner, "true");
		assertEquals(new HashSet<String>(Arrays.asList("b", "c", "d")), names(owner));
		// With a null flag, every old node missing from the list goes. Only b, kept by its id,
		// remains.
		expressionNodeService.saveExpressionNodeList(new ArrayList<ExpressionNode>(Arrays.asList(b)), owner, null);
		assertEquals(new HashSet<String>(Arrays.asList("b")), names(owner));
		// Saving an empty list removes all of the owner's nodes.
		expressionNodeService.saveExpressionNodeList(new ArrayList<ExpressionNode>(), owner, null);
		assertEquals(new HashSet<String>(), names(owner));
	}
}
