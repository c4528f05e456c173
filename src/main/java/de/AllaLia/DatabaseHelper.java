/*
 * Opens the app's SQLite database and builds its schema through numbered migration steps. onCreate
 * runs the whole chain from version 1, so a fresh install and an upgrade go through the same
 * statements. Each "oldVersion < n" block applies one step, and the blocks run in ascending order.
 * getInstance lazily builds one shared helper from the application context.
 */
package de.AllaLia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each increase
     * needs a matching "oldVersion < n" block below.
     */
    final static int dbVersion = 4;
    static DatabaseHelper instance = null;

    /**
     * Synchronized so that two first calls racing each other still create only one helper;
     * GlobalApp.appContext must already be set when the first call happens.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(GlobalApp.appContext);
        }
        return instance;

    }

    public DatabaseHelper(Context c) {
        super(c, "allalia.db", null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing 1 as the old version runs every step below, e.g. with dbVersion 4 a new database
        // gets the four tables and then the mph and G-force columns.
        onUpgrade(db, 1, dbVersion);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {

            // Exceptions in a step are logged and swallowed, so onUpgrade still returns normally
            // and the later steps still run.
            try {
                db.execSQL("create table fahrzeug (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "Name TEXT, Ort TEXT, PLZ TEXT, Marke TEXT, Typ TEXT, PS integer, CreateTime TEXT)");

                db.execSQL("create table fahrt (id INTEGER PRIMARY KEY AUTOINCREMENT, Datum datetime not null, fahrzeugid integer, " +
                        "achtelmeilesek float, achtelmeilekmh float, viertelmeilesek float, viertelmeilekmh float, " +
                        "einkmsek float, einkmkmh float, vmax float, " +
                        "kmh100 float, kmh160 float, kmh200 float, kmh250 float, kmh300 float)");

                db.execSQL("create table geschwindigkeit (id INTEGER PRIMARY KEY AUTOINCREMENT, fahrtid integer not null, tickcount integer not null, kmh float not null)");

                db.execSQL("create table strecke (id INTEGER PRIMARY KEY AUTOINCREMENT, fahrtid integer not null, tickcount integer not null, distance float not null)");

            } catch (Exception ex) {
                Log.e("AllaLia", "Exception", ex);
                GlobalApp.logError("DataLayer:onUpgrade ", ex);
            }
        }

        // Version 3 adds the mph checkpoint columns to fahrt.
        if (oldVersion < 3) {

            try {
                db.execSQL("alter table fahrt add mph60 float");
                db.execSQL("alter table fahrt add mph100 float");
                db.execSQL("alter table fahrt add mph120 float");
                db.execSQL("alter table fahrt add mph160 float");
                db.execSQL("alter table fahrt add mph180 float");
            } catch (Exception ex) {
                Log.e("AllaLia", "Exception", ex);
                GlobalApp.logError("DataLayer:onUpgrade ", ex);
            }
        }

        // Version 4 adds a peak G-force column per run and a G-force column per speed sample.
        if (oldVersion < 4) {

            try {
                db.execSQL("alter table fahrt add maxg float");
                db.execSQL("alter table geschwindigkeit add GForce float");
            } catch (Exception ex) {
                Log.e("AllaLia", "Exception", ex);
                GlobalApp.logError("DataLayer:onUpgrade ", ex);
            }
        }

    }

}
