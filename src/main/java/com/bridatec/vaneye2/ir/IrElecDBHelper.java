/*
 * Opens irElectrical.db through SQLiteOpenHelper and defines its single elec_table when the file
 * is first created.
 */
package com.bridatec.vaneye2.ir;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IrElecDBHelper extends SQLiteOpenHelper implements
        ApplicationDBConstants {

    private static final String IR_ELCE_DB = "irElectrical.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which changes nothing, so
     * existing tables keep their old schema.
     */
    private static final int DATABASE_VERSION = 1;

    public IrElecDBHelper(Context context) {
        super(context, IR_ELCE_DB, null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        init_electrical_db(db);
    }
    
    /**
     * type, brand, protocol and epid are NOT NULL, so an insert leaving any of them out fails.
     * name and model may be null, and id is assigned automatically.
     */
    private void init_electrical_db(SQLiteDatabase db) {
        // elec_table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "elec_table" + "(" + "id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "name" + " TEXT, "
                + "type" + " TEXT NOT NULL, " + "brand" + " TEXT NOT NULL, "
                + "model" + " TEXT, " + "protocol"
                + " TEXT NOT NULL, " + "epid" + " TEXT NOT NULL)");
    }
}
