package com.bridatec.vaneye2.strategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the linkage and mode editing screens while one linkage or mode is edited: the
 * infrared actions chosen per appliance id, and the action commands chosen per endpoint id.
 */
public class LinkageUtils {

	public static Map<Integer, IrActionBean> irActionBeans = new HashMap<Integer, IrActionBean>();

	public static Map<String, List<Map<String, Object>>> ACTION_MAP = new HashMap<String, List<Map<String, Object>>>();
}
