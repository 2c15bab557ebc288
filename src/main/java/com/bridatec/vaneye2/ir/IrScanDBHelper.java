/*
 * Opens the scan database under its fixed name and, when the database has to be created, lays out
 * five tables that link types, brands, type-brand pairs, protocols and models by integer ids.
 */
package com.bridatec.vaneye2.ir;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the scan database bridatec.db (types, brands, models and protocol URIs), which
 * copyScanDatabase puts in place from the downloaded scan package. When no copy is there yet,
 * onCreate makes the same tables empty.
 */
public class IrScanDBHelper extends SQLiteOpenHelper implements
        ApplicationDBConstants {

    private static final int DATABASE_VERSION = 1;

    public IrScanDBHelper(Context context) {
        super(context, IrAppConstants.IR_SCAN_DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves tables that are already present untouched, so a database that
        // already holds them is not cleared.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TYPES + "(" + TYPE_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TYPE_VALUE + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BRAND + "(" + BRAND_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + BRAND_VALUE + " TEXT)");
        // Each row pairs one type id with one brand id; protocols and models point at these pairs.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TYPE_BRAND + "("
                + TYPE_BRAND_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TYPEID
                + " INTEGER, " + BRANDID + " INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PROTOCOLS + "("
                + PROTOCOLS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PROTOCOLS_URI + " TEXT, " + TYPEBRANDID + " INTEGER)");
        // A model points both at its type-brand pair and at one protocol row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MODELS + "(" + MODELS_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MODELS_VALUE + " TEXT, "
                + TYPEBRAND_ID + " INTEGER, " + PROTOCALSID + " INTEGER)");
    }
}
