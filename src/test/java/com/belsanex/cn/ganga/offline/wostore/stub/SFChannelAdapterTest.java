/*
 * Checks that SFChannelAdapter hands out Wostore adapters, one shared instance per kind whatever
 * package is passed, and reports type 2 and its id.
 */
package com.belsanex.cn.ganga.offline.wostore.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;

import java.lang.reflect.Field;

import org.junit.Test;

public class SFChannelAdapterTest {
	@Test
	public void handsOutOneAdapterOfEachKindAndItsIds() throws Exception {
		SFChannelAdapter factory = new SFChannelAdapter();
		assertTrue(factory.createBasicAdapter(null, "p") instanceof WostoreBasicAdapter);
		assertTrue(factory.createPayAdapter(null, "p") instanceof WostorePayAdapter);
		assertTrue(factory.createLogoAdapter(null, "p") instanceof WostoreLogoAdapter);
		// Different package names still return the same object, so each kind is created once.
		assertSame(factory.createBasicAdapter(null, "p"), factory.createBasicAdapter(null, "q"));
		assertSame(factory.createPayAdapter(null, "p"), factory.createPayAdapter(null, "q"));
		assertSame(factory.createLogoAdapter(null, "p"), factory.createLogoAdapter(null, "q"));
		assertEquals(2, factory.getType());
		// The id is read by reflection from the private static byte array and run through
		// SFUtilsInterface.pl.
		Field id = SFChannelAdapter.class.getDeclaredField("id");
		id.setAccessible(true);
		assertEquals(SFUtilsInterface.pl(new String((byte[]) id.get(null))), factory.getId());
	}
}
