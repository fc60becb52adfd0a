package selection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and where clause of one SQL statement and runs it as a query, update or
 * delete. Clauses given to where are joined with AND and their arguments kept in order.
 */
public class SelectionBuilder {
    private String table = null;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * An empty selection adds nothing, so it matches every row; it must then come with no
     * arguments.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }

        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // Each clause gets its own parentheses so an OR stays inside its AND: "a=? OR b=?" then
        // "c=?" give "(a=? OR b=?) AND (c=?)".
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            // Arguments are appended in call order, which matches the ? placeholders from left to
            // right.
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        assertTable();
        return db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        assertTable();
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        // With no clauses this is empty, and the statement then touches every row.
        return selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    private void assertTable() {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
    }
}
