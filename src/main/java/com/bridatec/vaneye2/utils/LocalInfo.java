/*
 * Caches, per process, the push linkage IDs for each endpoint and the mode IDs for each linkage in
 * the SQLite tables PushTable and ModeTb, opened through MsgDataBaseHelper. Callers take the
 * shared object from getInstance and must call perLoad first, because every other method uses db,
 * which is null until then. addLinkageIds keeps one row per epId/dpId pair, while the reads and
 * deletes for linkages key on epId and those for modes key on linkageId.
 */
package com.bridatec.vaneye2.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.vaneye2.helper.MsgDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送联动ID与模式ID的本地缓存
 */
public class LocalInfo {

    private static LocalInfo instance;
    public SQLiteDatabase db = null;
    
    public LocalInfo() {
        
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance. The constructor is public,
     * though, so other instances can still be made.
     */
    public static synchronized LocalInfo getInstance(){
        if (instance == null) {
            instance = new LocalInfo();
        }
        return instance;
    }
    
    public void perLoad(Context context) {
        MsgDataBaseHelper dbHelper = new MsgDataBaseHelper(context);
        db = dbHelper.getReadableDatabase();
    }
        
    /**
     * Updates linkageId when a row for this epId/dpId pair exists, and otherwise inserts one. The
     * insert writes the columns positionally as linkageId, epId, dpId and an empty string.
     */
    public void addLinkageIds(String epId, int dpId, int linkageId) {
        Cursor c = db.rawQuery("select * from PushTable "
                + "where epId = ? and dpId = ?", new String[]{epId, String.valueOf(dpId)});
        if (c.moveToFirst()){
            db.execSQL("update PushTable "
                    + "set linkageId = ? where epId = ? and dpId = ?", 
                    new Object[]{linkageId, epId, dpId});
        } else {
            db.execSQL("insert into PushTable values (?,?,?,?)", 
                    new Object[]{linkageId, epId, dpId, ""});
        }
        c.close();
    }
    
    /**
     * Returns an empty list when no row matches epId.
     */
    public List<LinkageId> getLinkageIds(String epId) {
        Cursor c = db.rawQuery("select * from PushTable "
                + "where epId = ?", new String[]{epId});
        List<LinkageId> result = new ArrayList<LinkageId>();
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("linkageId"));
            result.add(new LinkageId(id));
        }
        c.close();
        return result;
    }
      
    public void deleteLinkageIds(String epId) {
        db.delete("PushTable",  " epId = ? ", new String[]{epId});
    }
    
    public void clearLinkageIds() {
        db.delete("PushTable", null, null);
    }
    
    /**
     * Inserts without checking for an existing row, so repeated calls add repeated rows unless the
     * table's schema rejects them.
     */
    public void addModeId(int linkageId, int modeId) {
        db.execSQL("insert into ModeTb "
                + "values(?,?)", new Object[]{linkageId, modeId});
    }
    
    public void deleteModeId(int linkageId) {
        db.delete("ModeTb", "linkageId = ?", new String[]{String.valueOf(linkageId)});
    }
    
    public void clearModeIds() {
        db.delete("ModeTb", null, null);
    }

}
