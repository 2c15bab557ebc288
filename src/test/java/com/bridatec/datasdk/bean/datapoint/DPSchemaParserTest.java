/*
 * Feeds DPSchemaParser hand-written schema JSON and checks the typed fields it builds. These cover
 * value limits with step and unit, factor levels, string length, both bool spellings, raw and
 * trigger fields, and methods kept as JSON text. The second test covers absent parts, defaults,
 * and field JSON that does not parse.
 */
package com.bridatec.datasdk.bean.datapoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.RawField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The field rules read from a data point schema.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DPSchemaParserTest {

	@Test
	public void eachFieldTypeKeepsItsRules() {
		DPSchema schema = DPSchemaParser.parse("{\"fields\":{"
				+ "\"temp\":{\"type\":\"value\",\"min\":-10,\"max\":40,\"step\":2,\"unit\":\"C\"},"
				+ "\"speed\":{\"type\":\"factor\",\"level\":[\"low\",\"mid\",\"high\"]},"
				+ "\"label\":{\"type\":\"string\",\"maxlen\":16},"
				+ "\"on\":{\"type\":\"bool\"},\"off\":{\"type\":\"boolean\"},"
				+ "\"blob\":{\"type\":\"raw\"},\"ring\":{\"type\":\"trigger\"},"
				+ "\"odd\":{\"type\":\"colour\"}},"
				+ "\"methods\":{\"toggle\":{\"args\":[1]}}}");
		// Fields come back as the general type and are cast to the class that their type string
		// selects.
		ValueField temp = (ValueField) schema.getDPFieldByKey("temp");
		assertEquals(-10, temp.getMin());
		assertEquals(40, temp.getMax());
		assertEquals(2, temp.getStep());
		assertEquals("C", temp.getUnit());
		assertEquals("value", temp.getType());
		assertEquals(Arrays.asList("low", "mid", "high"), ((FactorField) schema.getDPFieldByKey("speed")).getCmdList());
		assertEquals(16, ((StringField) schema.getDPFieldByKey("label")).getMaxLenght());
		assertTrue(schema.getDPFieldByKey("on") instanceof BooleanField);
		// Both "bool" and "boolean" build a BooleanField, which reports its type as "boolean".
		assertEquals("boolean", schema.getDPFieldByKey("on").getType());
		assertTrue(schema.getDPFieldByKey("off") instanceof BooleanField);
		assertTrue(schema.getDPFieldByKey("blob") instanceof RawField);
		assertTrue(schema.getDPFieldByKey("ring") instanceof TriggerField);
		// a type without a parser is left out
		assertNull(schema.getDPFieldByKey("odd"));
		// Eight fields were given and odd was dropped, leaving seven.
		assertEquals(7, schema.getDPFieldMap().size());
		// The method's value is kept as its JSON text, not parsed into arguments.
		assertEquals("{\"args\":[1]}", schema.getDPMethodMapByKey("toggle").getMethod());
	}

	@Test
	public void missingOrBrokenPartsLeaveEmptyRules() {
		assertNull(DPSchemaParser.parse(""));
		DPSchema noFields = DPSchemaParser.parse("{\"methods\":{}}");
		// Without a fields object the map is empty rather than null.
		assertTrue(noFields.getDPFieldMap().isEmpty());
		ValueField bare = (ValueField) DPSchemaParser.parse("{\"fields\":{\"v\":{\"type\":\"value\"}}}").getDPFieldByKey("v");
		// A value field with no limits reads 0 for both min and max.
		assertEquals(0, bare.getMin());
		assertEquals(0, bare.getMax());
		assertEquals("", bare.getUnit());
		// A factor without a level list gives null, not an empty list.
		assertNull(((FactorField) DPSchemaParser.parse("{\"fields\":{\"f\":{\"type\":\"factor\"}}}").getDPFieldByKey("f")).getCmdList());
		// broken JSON inside the fields drops every field, and the schema text is still kept
		DPSchema broken = DPSchemaParser.parse("{\"fields\":{\"a\":{\"type\":\"bool\"},\"b\":\"{oops\"}}");
		// a was a valid bool field, yet it is dropped along with b.
		assertTrue(broken.getDPFieldMap().isEmpty());
		assertTrue(broken.getSchemaStr().contains("oops"));
	}
}
