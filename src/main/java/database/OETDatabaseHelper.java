package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database behind OETContentProvider: the cart lines, the session settings, the
 * photos and the one row of additional order data kept between the checkout pages.
 */
public class OETDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "oetouch.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every table, which loses the cart in
     * progress.
     */
    private static final int DATABASE_VERSION = 1;

    public OETDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is first created; later schema changes go through
     * DATABASE_VERSION and onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A line with a parent_id is a sub-item of that line and is removed with it.
        db.execSQL("CREATE TABLE cart_items ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "parent_id INTEGER,"
                + "product_id TEXT,"
                + "description TEXT,"
                + "thumbnail_url TEXT,"
                + "order_qty INTEGER NOT NULL DEFAULT 0,"
                + "order_uom TEXT,"
                + "order_uom_qty INTEGER NOT NULL DEFAULT 1,"
                + "unit_price REAL NOT NULL DEFAULT 0,"
                + "price_ovrd INTEGER NOT NULL DEFAULT 0,"
                + "avail_type INTEGER NOT NULL DEFAULT 0,"
                + "avail_comment TEXT,"
                + "product_comment TEXT,"
                + "cogs_cost REAL NOT NULL DEFAULT 0,"
                + "comm_cost REAL NOT NULL DEFAULT 0,"
                + "gp_cogs REAL NOT NULL DEFAULT 0,"
                + "gp_comm REAL NOT NULL DEFAULT 0)");

        db.execSQL("CREATE TABLE session_settings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT)");

        // A product photo kept by the photos page: the product it is for, where the image is and
        // whether it was sent as the product's image.
        db.execSQL("CREATE TABLE photos ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "product_id TEXT,"
                + "image_uri TEXT,"
                + "uploaded INTEGER NOT NULL DEFAULT 0)");

        // The dates in this table, required_dt and followup_date, are stored as INTEGER columns.
        db.execSQL("CREATE TABLE order_addl ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "customer_po TEXT,"
                + "release_number TEXT,"
                + "required_dt INTEGER,"
                + "order_status TEXT,"
                + "ship_via TEXT,"
                + "ship_branch TEXT,"
                + "ship_instructions TEXT,"
                + "internal_notes TEXT,"
                + "st_addr1_ovrd TEXT,"
                + "st_addr2_ovrd TEXT,"
                + "st_city_ovrd TEXT,"
                + "st_st_ovrd TEXT,"
                + "st_zip_ovrd TEXT,"
                + "orderby_phone_ovrd TEXT,"
                + "orderby_email_ovrd TEXT,"
                + "orderby_ovrd TEXT,"
                + "followup_date INTEGER,"
                + "followup_note TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables hold only the cart in progress, so an upgrade starts them afresh.
        db.execSQL("DROP TABLE IF EXISTS cart_items");
        db.execSQL("DROP TABLE IF EXISTS session_settings");
        db.execSQL("DROP TABLE IF EXISTS photos");
        db.execSQL("DROP TABLE IF EXISTS order_addl");
        // The tables are rebuilt by onCreate, so after an upgrade the schema matches the current
        // one.
        onCreate(db);
    }
}
