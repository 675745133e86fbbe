/*
 * JAXB XmlAdapter that turns each row map into a Row of key/value Entry objects when marshalling
 * and rebuilds a map from them when unmarshalling.
 */
package mda.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;

/**
 * 交换数据行(列名到值的Map)在SOAP中的形式: JAXB不能直接绑定List中的java.util.Map,每行以键值对列表传输。
 */
public class ExchangeRowAdapter extends XmlAdapter<ExchangeRowAdapter.Row, Map<String, Object>> {

	/** 一行数据 **/
	public static class Row {
		public List<Entry> entry = new ArrayList<Entry>();
	}

	/** 一列: 列名和值 **/
	public static class Entry {
		public String key;
		public Object value;
	}

	@Override
	public Row marshal(Map<String, Object> map) {
		// A null map gives a null Row rather than an empty one.
		if (map == null) {
			return null;
		}
		Row row = new Row();
		for (Map.Entry<String, Object> column : map.entrySet()) {
			Entry entry = new Entry();
			entry.key = column.getKey();
			entry.value = column.getValue();
			row.entry.add(entry);
		}
		return row;
	}

	@Override
	public Map<String, Object> unmarshal(Row row) {
		// LinkedHashMap keeps the columns in the order their entries arrived; if a key appears
		// twice, the later value wins.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Entry entry : row.entry) {
			// 未带xsi:type的值到达时是DOM元素,取其文本
			map.put(entry.key, entry.value instanceof Element ? ((Element) entry.value).getTextContent() : entry.value);
		}
		return map;
	}
}
