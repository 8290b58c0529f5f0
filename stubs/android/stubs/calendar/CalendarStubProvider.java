// Stand-in for the phone's calendar provider (CalendarContract, authority com.android.calendar),
// which Robolectric does not have: keeps calendars and events in an in-memory SQLite database and
// answers insert (with the new row's Uri), query, update and delete on calendars, calendars/N,
// events and events/N. Query parameters (CALLER_IS_SYNCADAPTER, account) are accepted as given.
// Not in the manifest: tests and the start register it with
// Robolectric.setupContentProvider(CalendarStubProvider.class, "com.android.calendar").
package stubs.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

public class CalendarStubProvider extends ContentProvider {

    private static final String CALENDARS = "calendars";
    private static final String EVENTS = "events";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, CALENDARS, 0);
        MATCHER.addURI(CalendarContract.AUTHORITY, CALENDARS + "/#", 1);
        MATCHER.addURI(CalendarContract.AUTHORITY, EVENTS, 2);
        MATCHER.addURI(CalendarContract.AUTHORITY, EVENTS + "/#", 3);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + CALENDARS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TextUtils.join(", ", new String[] {Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE,
                Calendars.NAME, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR,
                Calendars.CALENDAR_ACCESS_LEVEL, Calendars.OWNER_ACCOUNT, Calendars.VISIBLE,
                Calendars.SYNC_EVENTS}) + ")");
        db.execSQL("CREATE TABLE " + EVENTS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TextUtils.join(", ", new String[] {Events.CALENDAR_ID, Events.TITLE, Events.DTSTART,
                Events.DTEND, Events.DESCRIPTION, Events.RRULE, Events.EVENT_TIMEZONE}) + ")");
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown calendar Uri " + uri);
        }
        return match < 2 ? CALENDARS : EVENTS;
    }

    /** For calendars/N and events/N, the selection narrowed to row N. */
    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) % 2 == 0) {
            return selection;
        }
        String row = BaseColumns._ID + " = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // Values go in as given; the real provider refuses an event lacking DTSTART,
        // EVENT_TIMEZONE and DTEND or DURATION.
        long id = db.insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(table.equals(CALENDARS) ? Calendars.CONTENT_URI : Events.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed at once; for a caller that is not a sync adapter the real provider only
        // marks events deleted.
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The real provider gives each Uri a MIME type; this stub gives null.
        return null;
    }
}
