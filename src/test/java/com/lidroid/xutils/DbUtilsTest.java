package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbUtilsTest {

	/** Shaped like fragment/msg's DBMessage: an int id, strings, booleans and an int. */
	public static class CachedMessage {
		private int id;
		private String epId;
		private String alias = "";
		private boolean state;
		private boolean isFirstDataOfDay;
		private int dpId;

		public CachedMessage() {
		}

		CachedMessage(String epId, String alias, boolean state, boolean first, int dpId) {
			this.epId = epId;
			this.alias = alias;
			this.state = state;
			this.isFirstDataOfDay = first;
			this.dpId = dpId;
		}
	}

	/** Shaped like msg's BMessage: read a page at a time by type and phone, newest first. */
	public static class PushedMessage {
		private int id;
		private int msgType;
		private String phone;
		private String content;

		public PushedMessage() {
		}

		PushedMessage(int msgType, String phone, String content) {
			this.msgType = msgType;
			this.phone = phone;
			this.content = content;
		}
	}

	private DbUtils db;

	@Before
	public void setUp() {
		db = DbUtils.create(RuntimeEnvironment.getApplication());
	}

	/** As MessageFragment keeps its cache: delete an endpoint's rows, save the new ones, read them back. */
	@Test
	public void endpointCacheIsReplacedAndReadBack() throws Exception {
		// The first delete comes before anything was ever saved.
		db.delete(CachedMessage.class, WhereBuilder.b("epId", "=", "ep1"));
		db.saveAll(Arrays.asList(new CachedMessage("ep1", "old", false, false, 1),
				new CachedMessage("ep2", "other", true, false, 2)));

		db.delete(CachedMessage.class, WhereBuilder.b("epId", "=", "ep1"));
		db.saveAll(Arrays.asList(new CachedMessage("ep1", "door", true, true, 7),
				new CachedMessage("ep1", "window", false, false, 8)));

		List<CachedMessage> ep1 = db.findAll(Selector.from(CachedMessage.class).where("epId", "=", "ep1"));
		assertEquals(2, ep1.size());
		CachedMessage door = ep1.get(0).dpId == 7 ? ep1.get(0) : ep1.get(1);
		CachedMessage window = ep1.get(0).dpId == 7 ? ep1.get(1) : ep1.get(0);
		assertEquals("door", door.alias);
		assertTrue(door.state);
		assertTrue(door.isFirstDataOfDay);
		assertEquals("window", window.alias);
		assertFalse(window.state);
		assertTrue(door.id != window.id);

		List<CachedMessage> ep2 = db.findAll(Selector.from(CachedMessage.class).where("epId", "=", "ep2"));
		assertEquals(1, ep2.size());
		assertEquals("other", ep2.get(0).alias);

		assertEquals(0, db.findAll(Selector.from(CachedMessage.class).where("epId", "=", "ep3")).size());
	}

	/** As MessageListActivity pages: one type and phone, newest first by id, limit and offset. */
	@Test
	public void pagesAreFilteredAndNewestFirst() throws Exception {
		List<PushedMessage> all = new ArrayList<PushedMessage>();
		for (int i = 0; i < 25; i++) {
			all.add(new PushedMessage(1, "13800000000", "m" + i));
			all.add(new PushedMessage(2, "13800000000", "other type " + i));
			all.add(new PushedMessage(1, "13900000000", "other phone " + i));
		}
		for (PushedMessage m : all) {
			db.save(m);
		}

		List<PushedMessage> page2 = db.findAll(Selector.from(PushedMessage.class).limit(10)
				.where("msgType", "=", 1).and("phone", "=", "13800000000").offset(10).orderBy("id", true));
		assertEquals(10, page2.size());
		for (int i = 0; i < 10; i++) {
			assertEquals("m" + (14 - i), page2.get(i).content);
		}
		List<PushedMessage> page3 = db.findAll(Selector.from(PushedMessage.class).limit(10)
				.where("msgType", "=", 1).and("phone", "=", "13800000000").offset(20).orderBy("id", true));
		assertEquals(5, page3.size());
		assertEquals("m0", page3.get(4).content);

		db.delete(PushedMessage.class, WhereBuilder.b("phone", "=", "13800000000"));
		assertEquals(0, db.findAll(Selector.from(PushedMessage.class).where("phone", "=", "13800000000")).size());
		assertEquals(25, db.findAll(Selector.from(PushedMessage.class).where("phone", "=", "13900000000")).size());
	}
}
