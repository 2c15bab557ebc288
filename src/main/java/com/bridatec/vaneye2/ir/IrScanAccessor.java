/*
 * Answers lookups over the scan database's tables types, brand, type_brand, models and protocols.
 * In this schema type_brand links a type id to a brand id, and models and protocols point at a
 * type_brand id. Callers pass human-readable values: the raw SQL queries quote them through
 * formatSqlString, while queryTypeId and queryBrandId bind them as parameters. The id lookups
 * return 0 when nothing matches, and getTypeId, getBrandId and getType_Brand_Id turn that into -1.
 * getProtocolId is the one path that writes, adding a protocols row when its combination is
 * missing. All methods share the handle passed in, which this class never opens or closes.
 */
package com.bridatec.vaneye2.ir;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IrScanAccessor implements ApplicationDBConstants{

    private final SQLiteDatabase db;
    /**
     * Protected, so instances come from IrScanDBAccessor in the same package.
     */
    protected IrScanAccessor(SQLiteDatabase db) {
        this.db = db;
    }
    
    /**
     * Runs a DISTINCT query on types.type_value, then keeps only rows whose value is one of three
     * literals, in the order SQLite returns them. An empty table gives an empty list.
     */
    public List<String> queryAllTypes() {
        List<String> types = new ArrayList<String>();
      
        Cursor surFaceCursor = db.query(true, "types",
                new String[] { "type_value" }, null, null, null, null, null, null);
 
        boolean ContainedFlag = false;
        if (surFaceCursor.moveToFirst()) {
            do {
              
                String eType = surFaceCursor.getString(0);
                // 仅保留电视、机顶盒、空调
                ContainedFlag = eType.equals("电视")||
                eType.equals("机顶盒")||
                eType.equals("空调");
                if (ContainedFlag){
                    types.add(eType);
                }
            } while (surFaceCursor.moveToNext());
            
        }
        System.out.print(types.toString());
        surFaceCursor.close();
        return types;
        
    }
    
    /**
     * Lists every distinct brand_value in the brand table, whether or not any type_brand row links
     * it to a type.
     */
    public List<String> getAllBrand(){
            List<String> brand = new ArrayList<String>();
          
            Cursor surFaceCursor = db.query(true, "brand",
                    new String[] { "brand_value"}, null, null, null, null, null, null);
     
            if (surFaceCursor.moveToFirst()) {
                do {
                  
                    String eType = surFaceCursor.getString(0);
                    brand.add(eType);
                    
                } while (surFaceCursor.moveToNext());
                
            }
            System.out.print(brand.toString());
            surFaceCursor.close();
            return brand;
            
        }
    
    /**
     * Lists every distinct protocols_uri, including rows added by getProtocolId that no models row
     * points to.
     */
    public List<String> getAllProtocolUrl(){
        List<String> url = new ArrayList<String>();
      
        Cursor surFaceCursor = db.query(true, "protocols",
                new String[] { "protocols_uri"}, null, null, null, null, null, null);
 
        if (surFaceCursor.moveToFirst()) {
            do {
              
                String eType = surFaceCursor.getString(0);
                url.add(eType);
                
            } while (surFaceCursor.moveToNext());
            
        }
        System.out.print(url.toString());
        surFaceCursor.close();
        return url;
        
    } 
    
    /**
     * Walks type_brand to the brands linked to the given type. The query has no DISTINCT, so a
     * brand linked to the type by two type_brand rows is listed twice.
     */
    public List<String> queryBrandByType(String type) {
        List<String> brands = new ArrayList<String>();
        // The type is quoted and escaped, so a'b becomes 'a''b' and is compared as one text
        // literal.
        final String queryParmCam = "select brand.brand_value" +
                " from type_brand" + 
                " inner join types on types.type_id = type_brand.typeid " +
                " inner join brand on brand.brand_id = type_brand.brandid " +
                " where types.type_value = "+ formatSqlString(type);
        Cursor cursor = db.rawQuery(queryParmCam, null);
        if (cursor.moveToFirst()) {
            do {
                brands.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return brands;
    }
    
    /**
     * Returns model names for one type and brand pair, joining models to type_brand through
     * typebrand_id. Duplicate names are dropped, keeping first-seen order.
     */
    public List<String> queryModels(String type,String brand){
        List<String> models = new ArrayList<String>();
        final String queryParmCam = "select models.model_value" +
                " from models" + 
                " inner join type_brand on type_brand.type_brand_id = models.typebrand_id " +
                " inner join types on types.type_id = type_brand.typeid " +
                " inner join brand on brand.brand_id = type_brand.brandid " +
                " where types.type_value = "+ formatSqlString(type)+
                " and brand.brand_value = "+ formatSqlString(brand);        
        Cursor cursor = db.rawQuery(queryParmCam, null);
        if (cursor.moveToFirst()) {
            do {
                // List.contains is a linear scan, so this check is quadratic in the number of
                // rows: 1000 rows cost up to about half a million comparisons.
                if (!models.contains(cursor.getString(0))) {
                    models.add(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }
        Log.e(null, models.toString());
        cursor.close();
        return models;
   }
    
    /**
     * Returns null when no row matches. If several rows match, each pass overwrites uri, so the
     * last row the cursor yields wins.
     */
    public String queryProtocolUri(String type,String brand ,String model){ 
        String uri = null ;
        final String queryParmCam = "select protocols.protocols_uri" +
                " from models" + 
                " inner join type_brand on type_brand.type_brand_id = models.typebrand_id " +
                " inner join types on types.type_id = type_brand.typeid " +
                " inner join brand on brand.brand_id = type_brand.brandid " +
                " inner join protocols on protocols.protocols_id = models.protocolid " +
                " where types.type_value = "+ formatSqlString(type)+
                " and brand.brand_value= "+ formatSqlString(brand)+
                " and models.model_value = "+ formatSqlString(model);        
        Cursor cursor = db.rawQuery(queryParmCam, null);
        if (cursor.moveToFirst()) {
            do {
                uri = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return uri;
   }
    
    /**
     * Joins protocols to type_brand through protocols.typebrandid rather than through models, so
     * it also returns URIs no model references. Without DISTINCT, a URI stored twice appears
     * twice.
     */
    public List<String> queryProtocolUris(String type)
    {
        List<String> uris = new ArrayList<String>();
        final String queryParmCam = "select protocols.protocols_uri" +
                " from protocols" + 
                " inner join type_brand on type_brand.type_brand_id = protocols.typebrandid " +
                " inner join types on types.type_id = type_brand.typeid " +
                " where types.type_value = "+ formatSqlString(type);
        Cursor cursor = db.rawQuery(queryParmCam, null);
        if (cursor.moveToFirst()) {
            do {
                uris.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return uris;    
    }
 
    
    /**
     * Same join as the one-argument overload, narrowed to one brand as well.
     */
    public List<String> queryProtocolUris(String type,String brand)
    {
        List<String> uris = new ArrayList<String>();
        final String queryParmCam = "select protocols.protocols_uri" +
                " from protocols" + 
                " inner join type_brand on type_brand.type_brand_id = protocols.typebrandid " +
                " inner join types on types.type_id = type_brand.typeid " +
                " inner join brand on brand.brand_id = type_brand.brandid " +
                " where types.type_value = "+ formatSqlString(type)+
                " and brand.brand_value = "+ formatSqlString(brand);
        Cursor cursor = db.rawQuery(queryParmCam, null);
        if (cursor.moveToFirst()) {
            do {
                uris.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return uris;

    }
    /**
     * SQLiteDatabase.insert reports failure by returning -1 rather than throwing. That result is
     * not read here, so callers learn the outcome only by querying again.
     */
    private void insertData2Table_Protocol(String uri,int id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("protocols_uri",uri);
        initialValues.put("typebrandid",id );
        this.db.insert("protocols", null, initialValues);     
    }
    
    /**
     * queryTypeId uses 0 for not found, so it becomes -1 here. A real row with id 0 would also
     * come back as -1.
     */
    public int getTypeId(String typeValue) {
        int type_id = queryTypeId(typeValue);
        if (type_id == 0) {           
            type_id = -1;
        }
        return type_id;
    }
    
    /**
     * Same 0-to-minus-one mapping as getTypeId, applied to queryBrandId.
     */
    public int getBrandId(String brand) {
        int brand_id = queryBrandId(brand);
        if (brand_id == 0) {           
            brand_id = -1;
        }
        return brand_id;
    }
    
    /**
     * Looks up the protocol id for the URI under this type and brand. On 0 it inserts a protocols
     * row carrying the pair's type_brand id, then looks again. If the pair itself is missing, the
     * inserted row carries -1, the second query joins through type_brand and finds nothing, and 0
     * is returned.
     */
    public int getProtocolId(String type,String brand,String Uri) {
        int Protocol_id = queryProtocol_Id(type,brand,Uri);
        if (Protocol_id == 0) {           
            int Type_Brand_id = getType_Brand_Id(type,brand);
            insertData2Table_Protocol(Uri,Type_Brand_id);
            Protocol_id = queryProtocol_Id(type,brand,Uri);// 插入失败不作后续
        }
        return Protocol_id;
    }
    
    /**
     * Same mapping for queryType_Brand_Id, so -1 means the type and brand are not linked.
     */
    public int getType_Brand_Id(String type,String brand) {
        int Type_Brand_id = queryType_Brand_Id(type,brand);
        if (Type_Brand_id == 0) {           
            Type_Brand_id = -1;
        }
        return Type_Brand_id;
    }
    
    /**
     * Binds typeValue as a ? argument instead of quoting it. With several matching rows the last
     * one read wins, and 0 means no match.
     */
    private int queryTypeId(String typeValue) {
        int type_id = 0;
        String where = "type_value" + " = ?";
        String[] whereValue = { typeValue };
        Cursor surFaceCursor = db.query(true, "types",
                new String[] { "type_id" }, where, whereValue, null, null, null, null);
       
        if (surFaceCursor.moveToFirst()) {
            do {
                type_id = surFaceCursor.getInt(0);
            } while (surFaceCursor.moveToNext());
        }
        surFaceCursor.close();
        return type_id;
    }
   
    private int queryBrandId(String brand) {
        int brand_id = 0;         
        String where = "brand_value" + " = ?";
        String[] whereValue = { brand };
        // This query is not DISTINCT. As in queryTypeId, the loop keeps the last id read and 0
        // means no match.
        Cursor surFaceCursor = db.query("brand",
                new String[] { "brand_id" }, where, whereValue, null, null, null, null); 
        if (surFaceCursor.moveToFirst()) {
            do {
                brand_id = surFaceCursor.getInt(0);
            } while (surFaceCursor.moveToNext());
        }
        surFaceCursor.close();
        return brand_id;   
    }
    
    /**
     * Finds the type_brand row linking the named type and brand. 0 means they are not linked, and
     * with several links the last one read is returned.
     */
    private int queryType_Brand_Id(String type,String brand) {
        int Type_Brand_id = 0;
        final String queryParmCam = "select type_brand.type_brand_id" +
                " from type_brand" + 
                " inner join types on types.type_id = type_brand.typeid " +
                " inner join brand on brand.brand_id = type_brand.brandid " +
                " where types.type_value = "+ formatSqlString(type)+
                " and brand.brand_value = "+ formatSqlString(brand);        
        Cursor cursor = db.rawQuery(queryParmCam, null);
        if (cursor.moveToFirst()) {
            do {
               Type_Brand_id = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Type_Brand_id;
    }
    
    /**
     * Public and unmapped: 0 means no model matches all four of type, brand, model name and
     * protocol URI. With several matches the last id read is returned.
     */
    public int queryModel_Id(String type,String brand,String model,String uri){ 
        int model_Id = 0 ;
        final String queryParmCam = "select models.models_id" +
                " from models" + 
                " inner join type_brand on type_brand.type_brand_id = models.typebrand_id " +
                " inner join types on types.type_id = type_brand.typeid " +
                " inner join brand on brand.brand_id = type_brand.brandid " +
                " inner join protocols on protocols.protocols_id = models.protocolid " +
                " where types.type_value = "+ formatSqlString(type)+
                " and brand.brand_value = "+ formatSqlString(brand)+
                " and models.model_value = "+ formatSqlString(model)+
                " and protocols.protocols_uri = "+ formatSqlString(uri);         
        Cursor cursor = db.rawQuery(queryParmCam, null);
        if (cursor.moveToFirst()) {
            do {
                model_Id = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return model_Id;       
    }
    /**
     * Matches the URI only among protocols attached to the type and brand's type_brand row, so the
     * same URI under another pair is not found.
     */
    private int queryProtocol_Id(String type,String brand,String path){
        int protocol_id = 0 ;
        final String queryParmCam = "select protocols.protocols_id" +
                " from protocols" + 
                " inner join type_brand on type_brand.type_brand_id = protocols.typebrandid " +
                " inner join types on types.type_id = type_brand.typeid " +
                " inner join brand on brand.brand_id = type_brand.brandid " +
                " where types.type_value = "+ formatSqlString(type)+
                " and brand.brand_value = "+ formatSqlString(brand)+
                " and protocols.protocols_uri = "+ formatSqlString(path);         
        Cursor cursor = db.rawQuery(queryParmCam, null);
        if (cursor.moveToFirst()) {
            do {
                protocol_id = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return protocol_id;
    }
    
    // 转为带引号并转义的 SQL 字符串字面量
    private static String formatSqlString(String str) {
        // String.valueOf turns null into the text null, so a null argument matches the stored
        // string 'null' rather than SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(str));
    }
}
