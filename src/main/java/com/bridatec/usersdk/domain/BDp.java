/*
 * Mutable bean for one BDp entry with six string fields. Every getter returns its field unchanged
 * except getData_value, which parses the data_value text as a JSON object with fastjson on each
 * call, so edits to the returned map never write back into data_value.
 */
package com.bridatec.usersdk.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

public class BDp {
	private String dp_id;
	private String dp_mode;
	private String dp_type;
	private String data_value;
	private String dp_desc;
	private String dp_extensions;

	public BDp() {
		super();
	}

	public BDp(String dp_id, String dp_mode, String dp_type,
			String data_value, String dp_desc, String dp_extensions) {
		super();
		this.dp_id = dp_id;
		this.dp_mode = dp_mode;
		this.dp_type = dp_type;
		this.data_value = data_value;
		this.dp_desc = dp_desc;
		this.dp_extensions = dp_extensions;
	}

	public String getDp_id() {
		return dp_id;
	}

	public void setDp_id(String dp_id) {
		this.dp_id = dp_id;
	}

	public String getDp_mode() {
		return dp_mode;
	}

	public void setDp_mode(String dp_mode) {
		this.dp_mode = dp_mode;
	}

	public String getDp_type() {
		return dp_type;
	}

	public void setDp_type(String dp_type) {
		this.dp_type = dp_type;
	}

	/**
	 * Starts from an empty HashMap so the catch block has a map to add to; if parsing throws, the
	 * stack trace is printed and this starting map, with the entry the catch adds, is returned
	 * instead of the exception.
	 */
	public Map<String, Object> getData_value() {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map = JSON.parseObject(data_value,
					new TypeReference<HashMap<String, Object>>() {
					});
		} catch (Exception e) {
			map.put("", "");
			e.printStackTrace();
		}
		// If the parser hands back null, an empty map replaces it, so this method never returns
		// null.
		if (map == null) {
			map = new HashMap<String, Object>();
		}

		return map;
	}

	public void setData_value(String data_value) {
		this.data_value = data_value;
	}

	public String getDp_desc() {
		return dp_desc;
	}

	public void setDp_desc(String dp_desc) {
		this.dp_desc = dp_desc;
	}

	public String getDp_extensions() {
		return dp_extensions;
	}

	public void setDp_extensions(String dp_extensions) {
		this.dp_extensions = dp_extensions;
	}

}
