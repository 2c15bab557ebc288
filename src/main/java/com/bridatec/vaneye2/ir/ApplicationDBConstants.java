/*
 * Holds the table and column names of an SQLite schema for models, protocols, brands, types and a
 * type_brand link table, plus ready-made FROM-clause fragments that inner-join them. A models row
 * points at a type_brand row and at a protocols row; type_brand points at types and brand;
 * protocols also point at type_brand. Classes that implement this interface use the names
 * unqualified. The last group names the table of saved devices that ELectricAccessor reads and
 * writes.
 */
package com.bridatec.vaneye2.ir;

public interface ApplicationDBConstants {
	public final static String TABLE_MODELS = "models";
	public final static String MODELS_ID = "models_id";
	/**
	 * Column of protocols that is matched against type_brand.type_brand_id in the protocol joins;
	 * models uses TYPEBRAND_ID for the same link, so the two spellings are not interchangeable.
	 */
	public final static String TYPEBRANDID = "typebrandid";
	/**
	 * Column of models that is matched against protocols.protocols_id in TABLE_MODELS_FULL and
	 * JOIN_PROTOCOLS.
	 */
	public final static String PROTOCALSID = "protocolid";
	public final static String MODELS_VALUE = "model_value";

	public final static String TABLE_PROTOCOLS = "protocols";
	public final static String PROTOCOLS_ID = "protocols_id";
	public final static String PROTOCOLS_URI = "protocols_uri";

	public final static String TABLE_BRAND = "brand";
	public final static String BRAND_ID = "brand_id";
	public final static String BRAND_VALUE = "brand_value";
	/**
	 * Column of type_brand that refers to brand.brand_id; BRAND_ID is the brand table's own key.
	 */
	public final static String BRANDID = "brandid";
	
	public final static String TABLE_TYPES = "types";
	public final static String TYPE_ID = "type_id";
	public final static String TYPE_VALUE = "type_value";
	/**
	 * Column of type_brand that refers to types.type_id.
	 */
	public final static String TYPEID = "typeid";

	public final static String TABLE_TYPE_BRAND = "type_brand";
	/**
	 * Key of type_brand; every join fragment that brings in type_brand matches it against
	 * models.typebrand_id or protocols.typebrandid.
	 */
	public final static String TYPE_BRAND_ID = "type_brand_id";
	public final static String TYPEBRAND_ID = "typebrand_id";

	// 型号、类型、品牌、协议
	public final static String TABLE_MODELS_FULL = TABLE_MODELS + " inner join "
			+ TABLE_TYPE_BRAND + " on " + TABLE_TYPE_BRAND + "."
			+ TYPE_BRAND_ID + " = " + TABLE_MODELS + "." + TYPEBRAND_ID + " " 
			+ " inner join " + TABLE_TYPES + " on "
			+ TABLE_TYPES + "." + TYPE_ID + " = " + TABLE_TYPE_BRAND + "." + TYPEID + " " 
			+ " inner join " + TABLE_BRAND + " on "
			+ TABLE_BRAND + "." + BRAND_ID + " = " + TABLE_TYPE_BRAND + "." + BRANDID + " " 
			+ " inner join " + TABLE_PROTOCOLS + " on "
			+ TABLE_PROTOCOLS + "." + PROTOCOLS_ID + " = " + TABLE_MODELS + "." + PROTOCALSID + " ";
	
	// 型号、类型、品牌
	public final static String TABLE_MODELS_WITH_TYPE_BRAND = TABLE_MODELS + " inner join "
			+ TABLE_TYPE_BRAND + " on " + TABLE_TYPE_BRAND + "."
			+ TYPE_BRAND_ID + " = " + TABLE_MODELS + "." + TYPEBRAND_ID + " " 
			+ " inner join " + TABLE_TYPES + " on "
			+ TABLE_TYPES + "." + TYPE_ID + " = " + TABLE_TYPE_BRAND + "." + TYPEID + " " 
			+ " inner join " + TABLE_BRAND + " on "
			+ TABLE_BRAND + "." + BRAND_ID + " = " + TABLE_TYPE_BRAND + "." + BRANDID + " ";
	
	// 协议、类型
	public final static String TABLE_PRTOCOLS_WITH_TYPE = TABLE_PROTOCOLS + " inner join "
			+ TABLE_TYPE_BRAND + " on " + TABLE_TYPE_BRAND + "."
			+ TYPE_BRAND_ID + " = " + TABLE_PROTOCOLS + "." + TYPEBRANDID + " " 
			+ " inner join " + TABLE_TYPES + " on "
			+ TABLE_TYPES + "." + TYPE_ID + " = " + TABLE_TYPE_BRAND + "." + TYPEID + " ";	
	
	// 协议、类型、品牌
	public final static String TABLE_PROTOCOLS_FULL = TABLE_PROTOCOLS + " inner join "
			+ TABLE_TYPE_BRAND + " on " + TABLE_TYPE_BRAND + "."
			+ TYPE_BRAND_ID + " = " + TABLE_PROTOCOLS + "." + TYPEBRANDID + " " 
			+ " inner join " + TABLE_TYPES + " on "
			+ TABLE_TYPES + "." + TYPE_ID + " = " + TABLE_TYPE_BRAND + "." + TYPEID + " " 
			+ " inner join " + TABLE_BRAND + " on "
			+ TABLE_BRAND + "." + BRAND_ID + " = " + TABLE_TYPE_BRAND + "." + BRANDID + " ";
	
	
	// 品牌、类型
	public final static String TABLE_TYPE_BRAND_FULL = TABLE_TYPE_BRAND + " inner join " 
			+ TABLE_TYPES + " on "
			+ TABLE_TYPES + "." + TYPE_ID + " = " + TABLE_TYPE_BRAND + "." + TYPEID + " " 
			+ " inner join " + TABLE_BRAND + " on "
			+ TABLE_BRAND + "." + BRAND_ID + " = " + TABLE_TYPE_BRAND + "." + BRANDID + " ";
	
	// inner join
	public final static String JOIN_TYPE_BRAND = " inner join " + TABLE_TYPE_BRAND+ " on " + TABLE_TYPE_BRAND + "."
			+ TYPE_BRAND_ID + " = " + TABLE_MODELS + "." + TYPEBRAND_ID + " ";
	
	/**
	 * Same join as JOIN_TYPE_BRAND, but it hangs type_brand off protocols, so the query's FROM
	 * must already name protocols. Each JOIN_ fragment starts and ends with a space so they can be
	 * appended in order. For example, TABLE_MODELS + JOIN_TYPE_BRAND + JOIN_TYPES + JOIN_BRAND +
	 * JOIN_PROTOCOLS gives the same four joins as TABLE_MODELS_FULL, differing only in whitespace.
	 */
	public final static String JOIN_TYPE_BRAND_PROTOCOL = " inner join " + TABLE_TYPE_BRAND+ " on " + TABLE_TYPE_BRAND + "."
			+ TYPE_BRAND_ID + " = " + TABLE_PROTOCOLS + "." + TYPEBRANDID + " ";
	
	/**
	 * Refers to type_brand.typeid, so it must come after a fragment that joins type_brand.
	 */
	public final static String JOIN_TYPES = " inner join " + TABLE_TYPES + " on "
			+ TABLE_TYPES + "." + TYPE_ID + " = " + TABLE_TYPE_BRAND + "." + TYPEID + " ";
	
	/**
	 * Also refers to type_brand, so it has the same ordering need as JOIN_TYPES.
	 */
	public final static String JOIN_BRAND = " inner join " + TABLE_BRAND + " on "
			+ TABLE_BRAND + "." + BRAND_ID + " = " + TABLE_TYPE_BRAND + "." + BRANDID + " ";
	
	/**
	 * Refers to models.protocolid, so it only fits queries whose base table is models.
	 */
	public final static String JOIN_PROTOCOLS = " inner join " + TABLE_PROTOCOLS + " on "
			+ TABLE_PROTOCOLS + "." + PROTOCOLS_ID + " = " + TABLE_MODELS + "." + PROTOCALSID + " ";
	
	
	/**=========================电器数据库(ELEC_TABLE)================================================**/
    public final static String ELEC_ID = "id";
    public final static String ELEC_NAME = "name";
    public final static String ELEC_TYPE = "type";
    public final static String ELEC_BRAND = "brand";
    public final static String ELEC_MODEL = "model";
    public final static String ELEC_PROTOCOL = "protocol";
    /**
     * Holds the controller ID; queryElectricByEpId and deleteElectricByEpId filter on it.
     */
    public final static String ELEC_EPID = "epid";
    
    /**
     * One row per saved device; ELectricAccessor uses the id column as the key for replace and for
     * delete by device.
     */
    public final static String ELEC_TABLE = "elec_table";
    
}
