/*
 * Builds a DPSchema from JSON text. Each entry under fields becomes a BaseField through the parser
 * that DPFieldFactory picks by its type. Each entry under methods is stored as a DPMethod holding
 * the entry's string value. Null or empty input returns null. Malformed JSON is logged, and the
 * schema is returned with only the parts assigned before the error.
 */
package com.bridatec.datasdk.bean.datapoint;

import android.text.TextUtils;

import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 数据点json字符串解析器
 */
public final class DPSchemaParser {
	
	public static DPSchema parse(String schemaStr){
		if (TextUtils.isEmpty(schemaStr)) {
			return null;
		}

		DPSchema schema = new DPSchema();
		schema.setSchemaStr(schemaStr);
		Map<String, BaseField> dpFieldMap = new HashMap<String, BaseField>();
		Map<String, DPMethod> dpMethodMap = new HashMap<String, DPMethod>();

		try {
			JSONObject root = new JSONObject(schemaStr);

			// optString gives the section as text, which is then parsed as its own object. An
			// absent section yields empty text and is skipped.
			String fieldsStr = root.optString("fields");
			if (!TextUtils.isEmpty(fieldsStr)) {
				JSONObject fields = new JSONObject(fieldsStr);
				Iterator<String> fieldKeyIt = fields.keys();
				while (fieldKeyIt.hasNext()) {
					String fieldKey = fieldKeyIt.next();

					String filedStr = fields.optString(fieldKey);
					if (!TextUtils.isEmpty(filedStr)) {
						JSONObject filedObject = new JSONObject(filedStr);
						// A null listener means the type is unknown, and that field is dropped
						// without any log.
						DpFieldPaserListener listener = DPFieldFactory.getDPFieldType(filedObject.optString("type"));
						if(listener != null){
							dpFieldMap.put(fieldKey, listener.DpFieldPaser(filedObject));
						}
					}
				}
				// The field map is attached only after the loop completes. An exception inside the
				// loop leaves the schema with its initial empty map and skips the methods section
				// entirely.
				schema.setDPFieldMap(dpFieldMap);
			}

			String methodsStr = root.optString("methods");
			if (!TextUtils.isEmpty(methodsStr)) {
				JSONObject methods = new JSONObject(methodsStr);
				Iterator<String> methodKeyIt = methods.keys();
				while (methodKeyIt.hasNext()) {
					String methodKey = methodKeyIt.next();

					DPMethod dpmethod = new DPMethod();

					// The value is kept as raw text; a nested object is stored as its JSON string
					// form.
					String method = methods.optString(methodKey);
					dpmethod.setMethod(method);

					dpMethodMap.put(methodKey, dpmethod);

				}
				schema.setDPMethodMap(dpMethodMap);
			}

		} catch (JSONException e) {
			LogUtil.e("DPSchemaParser", "schema parse exception !!!");
			e.printStackTrace();
		}
		return schema;
	}
}
