/*
 * Keeps one static handle to the scan database, opened through IrScanDBHelper.getReadableDatabase.
 * openIrScanDB must run first, and getBridaTecIrScanDBAccessor returns null while the handle is
 * missing or closed. closeIrScanDB closes the handle and clears the field, so the next open
 * creates a new helper.
 */
package com.bridatec.vaneye2.ir;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class IrScanDBAccessorFactory {

    private static SQLiteDatabase irScanDb = null;

    public static IrScanDBAccessor getBridaTecIrScanDBAccessor() {
        IrScanDBAccessor bridaTecDBAccessor = null;
        if (irScanDb != null && irScanDb.isOpen()) {
            bridaTecDBAccessor = IrScanDBAccessor.getInstance(irScanDb);
        }

        return bridaTecDBAccessor;
    }

    public static  void openIrScanDB(Context context) {
        if (irScanDb == null || ! irScanDb.isOpen()) {
            IrScanDBHelper bridaTecDbHelper = new IrScanDBHelper(context);
            irScanDb = bridaTecDbHelper.getReadableDatabase();
        }
    }

    public static  void closeIrScanDB() {
        if (irScanDb != null && irScanDb.isOpen()) {
            irScanDb.close();
            irScanDb = null;
        }
    }

};
