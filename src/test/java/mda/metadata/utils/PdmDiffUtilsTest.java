/*
 * Stores two versions of a PDM under one engine, then checks the DDL and migration SQL built from
 * their difference. table() builds a Pdm from "name type size" column specs and saves it through
 * the manager of the given version. Every id carries a random suffix, so these records stay apart
 * from other data in the same database. Spring rolls back this test's transaction afterwards by
 * default.
 */
package mda.metadata.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import mda.metadata.Engine;
import mda.metadata.EngineFactory;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmDiff;
import mda.metadata.entites.PdmProperty;
import mda.metadata.managers.PdmManager;

/**
 * Two stored PDM versions are compared and the difference is written as DDL and migration SQL. The engine's managers
 * write in the transaction of the service that calls them, here the test's.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class PdmDiffUtilsTest {

	@Resource
	private EngineFactory mdaEngineFactory;

	/**
	 * A random suffix is added to the engine key and to all ids, so each run gets records of its
	 * own.
	 */
	private String sfx = UUID.randomUUID().toString().substring(0, 8);

	private void table(PdmManager pm, String name, String... columns) {
		Pdm pdm = new Pdm();
		pdm.setId(name + sfx);
		pdm.setTableName(name);
		for (String c : columns) {
			// Each spec is split on single spaces into field, type and size; a spec with fewer
			// than three parts, or a non-numeric size, throws.
			String[] parts = c.split(" ");
			PdmProperty pp = new PdmProperty();
			pp.setId(name + parts[0] + sfx);
			pp.setFieldName(parts[0]);
			pp.setPropertyDataType(parts[1]);
			pp.setSize(Integer.valueOf(parts[2]));
			pp.setOwner(pdm);
			pdm.getProperties().add(pp);
		}
		pm.save(pdm);
	}

	@Test
	public void turnsTheDifferenceOfTwoVersionsIntoDdl() {
		// Version 1 has A(C1, C3 NUMBER 5, C4) and D. Version 2 has A(C1, C2, C3 NUMBER 8) and B.
		// So B is created, D is dropped, A gains C2, loses C4, and C3 grows from 5 to 8.
		Engine engine = mdaEngineFactory.getEngine("P" + sfx);
		table(engine.getPdmManager("1"), "A", "C1 VARCHAR2 10", "C3 NUMBER 5", "C4 DATE 7");
		table(engine.getPdmManager("1"), "D", "X VARCHAR2 1");
		table(engine.getPdmManager("2"), "A", "C1 VARCHAR2 10", "C2 VARCHAR2 20", "C3 NUMBER 8");
		table(engine.getPdmManager("2"), "B", "B1 NUMBER 10");
		// Flush writes the saved Pdms and clear detaches them, so the diff works on stored data,
		// not on these in-memory objects.
		engine.getEntityManager().flush();
		engine.getEntityManager().clear();

		PdmDiff diff = PdmDiffUtils.diff(engine.getPdmManager("1"), engine.getPdmManager("2"));
		// Creates come first, then drops, then alters in the order add, drop, modify.
		assertEquals(Arrays.asList("create table B (B1 NUMBER(10))", "drop table D", "alter table A add  (C2 VARCHAR2(20))",
				"alter table A drop  (C4 )", "alter table A modify  (C3 NUMBER(8))"), PdmDiffUtils.converToSql(diff));
		// Only C1 and C3 exist in both versions of A, so only they are copied from schema OLD into
		// NEW; B and D get no statement.
		assertEquals(Arrays.asList("insert into NEW.A(C1,C3) select C1,C3 from OLD.A;"), PdmDiffUtils.SqlsForDataMigration(diff,
				new ArrayList<Pdm>(diff.getAllSourceModifiedPdm()), "OLD", "NEW"));
	}
}
