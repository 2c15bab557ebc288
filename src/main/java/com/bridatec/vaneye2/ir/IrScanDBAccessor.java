/*
 * Wraps an SQLiteDatabase in an IrScanAccessor. getInstance makes a new wrapper on every call and
 * overwrites the static field, so each accessor is bound to the database passed in.
 */
package com.bridatec.vaneye2.ir;

import android.database.sqlite.SQLiteDatabase;

public class IrScanDBAccessor {
    
    private static IrScanDBAccessor mIrDBAccessor = null;
    private IrScanAccessor mIrScanAccessor = null;
    
    private IrScanDBAccessor(SQLiteDatabase db){
        mIrScanAccessor = new IrScanAccessor(db);
    }
    
    public static IrScanDBAccessor getInstance(SQLiteDatabase db){
        mIrDBAccessor = new IrScanDBAccessor(db);
        return mIrDBAccessor;      
    }
    
    public IrScanAccessor getIrScanAccessor(){
        return mIrScanAccessor;
    }
};
