/*
 * Wraps an SQLiteDatabase in an ELectricAccessor and hands it out. getInstance builds a fresh
 * wrapper on every call and overwrites the static field, so each result is bound to the database
 * passed in.
 */
package com.bridatec.vaneye2.ir;

import android.database.sqlite.SQLiteDatabase;

public class IrElecDBAccessor {
    private static IrElecDBAccessor mIrDBAccessor = null;
    private ELectricAccessor mELectricAccessor = null;
    
    private IrElecDBAccessor(SQLiteDatabase db){
        mELectricAccessor = new ELectricAccessor(db);
    }
    
    public static IrElecDBAccessor getInstance(SQLiteDatabase db){
        mIrDBAccessor = new IrElecDBAccessor(db);
        return mIrDBAccessor;
    }
    
    public ELectricAccessor getELectricAccessor(){
        return mELectricAccessor;
    }

}
