/*
 * Holds one static handle to the electrical database and opens it through
 * IrElecDBHelper.getReadableDatabase. Call openIrElecDB first: until then, and after
 * closeIrElecDB, getBridaTecIrElecDBAccessor returns null. Each call on an open handle returns a
 * new accessor over that shared handle.
 */
package com.bridatec.vaneye2.ir;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class IrElecDBAccessorFactory {

    private static SQLiteDatabase irElecDb = null;

    public static IrElecDBAccessor getBridaTecIrElecDBAccessor() {
        IrElecDBAccessor bridaTecDBAccessor = null;
        if (irElecDb != null && irElecDb.isOpen()) {
            bridaTecDBAccessor = IrElecDBAccessor.getInstance(irElecDb);
        }
        return bridaTecDBAccessor;
    }

    public static void openIrElecDB(Context context) {
        if (irElecDb == null || ! irElecDb.isOpen()) {
            IrElecDBHelper bridaTecDbHelper = new IrElecDBHelper(context);
            irElecDb = bridaTecDbHelper.getReadableDatabase();
        }
    }

    public static void closeIrElecDB() {
        if (irElecDb != null && irElecDb.isOpen()) {
            irElecDb.close();
            irElecDb = null;
        }
    }

}
