/*
 * Robolectric tests for IHKBDB: per-user inbox tables made by CreateNotifDb and filled by
 * InsertNotif, plus a shared feed and count, user and fingerprint rows. Reads that filter by user
 * depend on the current user set through the static getUser(String), so each test sets it after
 * inserting and before querying.
 */
package idn.dewa.wlb2c.ihokibet.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IHKBDBTest {

    private Context context;
    private IHKBDB store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new IHKBDB(context);
    }

    /**
     * Reads one named column from every remaining row in order, then closes the cursor, so the
     * caller must not use it again.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    private static List<String> ids(List<String[]> notifs) {
        List<String> ids = new ArrayList<>();
        for (String[] notif : notifs) {
            ids.add(notif[0]);
        }
        return ids;
    }

    /**
     * Body and image are built from the title so later assertions can check them; the last
     * argument is the date the feed sorts by.
     */
    private long feed(String messageId, String target, String title, String date) {
        return store.insertData(messageId, target, title, "body of " + title, "", "0", "", "info",
                "img of " + title, "", "0", date);
    }

    @Test
    public void inboxPagesNewestFirstPerUserAndRefusesARepeatedMessageId() throws Exception {
        store.CreateNotifDb(context, "alice");
        store.CreateNotifDb(context, "bob");
        assertTrue(store.isNotifEmpty(context, "alice"));
        // An empty inbox reports 0 as its last id.
        assertEquals(0, store.getlastidnotif(context, "alice"));

        for (int id = 1; id <= 3; id++) {
            store.InsertNotif(context, "alice", id, "title " + id, "content " + id, "1", "https://example.com/" + id, "m" + id);
        }
        // Bob reuses messageId m1 and is not refused, so the repeat check applies within one
        // user's inbox.
        store.InsertNotif(context, "bob", 7, "bob's", "content", "0", "", "m1");

        // Pages come newest first: with ids 1 to 3, a page of two holds 3 then 2, and nextNotif
        // with these arguments returns the remaining 1.
        assertEquals(List.of("3", "2"), ids(store.readNotif(context, "alice", 2)));
        assertEquals(List.of("1"), ids(store.nextNotif(context, "alice", 2, 2)));
        String[] first = store.readNotif(context, "alice", 3).get(2);
        // Row layout: id, title, content, the link flag, the URL, then the read flag, which starts
        // at 0.
        assertEquals(List.of("1", "title 1", "content 1", "1", "https://example.com/1", "0"), List.of(first).subList(0, 6));
        assertArrayEquals(new String[]{"title 2", "content 2", "1", "https://example.com/2"}, store.loadnotif(context, "alice", 2));
        assertEquals(3, store.getlastidnotif(context, "alice"));
        assertFalse(store.isNotifEmpty(context, "alice"));
        assertEquals(3, store.CountAllNotif(context, "alice"));
        assertEquals(1, store.CountAllNotif(context, "bob"));
        assertEquals(List.of("7"), ids(store.readNotif(context, "bob", 10)));

        try {
            // Id 4 is new but messageId m2 is already stored for alice, so the insert must throw
            // and the count must stay at 3.
            store.InsertNotif(context, "alice", 4, "again", "content", "0", "", "m2");
            fail("a repeated messageID was stored");
        } catch (Exception expected) {
        }
        assertEquals(3, store.CountAllNotif(context, "alice"));
    }

    @Test
    public void readednotifLeavesOnlyTheOthersUnread() throws Exception {
        store.CreateNotifDb(context, "alice");
        store.InsertNotif(context, "alice", 1, "a", "c", "0", "", "m1");
        store.InsertNotif(context, "alice", 2, "b", "c", "0", "", "m2");
        // Unlike CountAllNotif, CountNotif counts only unread rows.
        assertEquals(2, store.CountNotif(context, "alice"));

        store.readednotif(context, "alice", 2);

        assertEquals(1, store.CountNotif(context, "alice"));
        // The newest row is id 2, so its read flag at index 5 is now 1 while id 1 stays unread.
        assertEquals("1", store.readNotif(context, "alice", 1).get(0)[5]);
    }

    @Test
    public void feedShowsTheUsersItemsAndThoseForAllNewestFirst() {
        store.openDatabase();
        assertTrue(context.getDatabasePath("notification.db").exists());
        store.close();

        long mine = feed("m1", "alice", "mine old", "2026-01-01 10:00:00");
        feed("m2", "", "for all", "2026-01-02 10:00:00");
        long other = feed("m3", "bob", "bob's", "2026-01-03 10:00:00");
        feed("m4", "alice", "mine new", "2026-01-04 10:00:00");

        // With the current user set as Alice, the feed holds her rows and those with an empty
        // target, newest date first; bob's row is left out and the case of the name does not
        // matter.
        IHKBDB.getUser("Alice");
        assertEquals(List.of("mine new", "for all", "mine old"), column(store.getData(), "title"));

        ContentValues item = store.get(mine);
        assertEquals("mine old", item.getAsString("title"));
        assertEquals("body of mine old", item.getAsString("message"));
        assertEquals("img of mine old", item.getAsString("imageurl"));
        // Lookup by id ignores the current user, so bob's row is still returned.
        assertEquals(List.of("bob's"), column(store.loadnotification(other), "title"));

        // Only that row changes; the return value is the number of rows changed.
        assertEquals(1, store.readnotification(mine, "1"));
        assertEquals(List.of("1"), column(store.loadnotification(mine), "isRead"));
        assertEquals(List.of("0"), column(store.loadnotification(other), "isRead"));
        // Marking all read touches all four rows, bob's and the already-read one included.
        assertEquals(4, store.readallnotification("1"));
        assertEquals(List.of("1"), column(store.loadnotification(other), "isRead"));

        store.delete(mine);
        assertEquals(List.of("mine new", "for all"), column(store.getData(), "title"));
        store.deleteAll();
        assertEquals(List.of(), column(store.getData(), "title"));
    }

    @Test
    public void countsArePerUserAndUpdateNeedsIdAndUser() {
        long alice = store.insertCount(5, "Alice");
        store.insertCount(7, "bob");
        store.insertCount(1, "");
        IHKBDB.getUser("ALICE");

        // getCount matches the current user whatever its case, while getCountNull returns only the
        // row stored with an empty user.
        assertEquals(List.of("5"), column(store.getCount(), "count"));
        assertEquals(List.of("1"), column(store.getCountNull(), "count"));

        // Nothing changes unless both the id and the stored user match.
        assertEquals(0, store.updateCount(alice, 9, "bob"));
        assertEquals(1, store.updateCount(alice, 9, "Alice"));
        assertEquals(List.of("9"), column(store.getCount(), "count"));
    }

    @Test
    public void usersAreStoredLowerCase() {
        // Names are saved in lower case, so getUser() gives alice after the current user is set as
        // ALICE.
        store.insertUser("Alice");
        store.insertUser("Bob");
        IHKBDB.getUser("ALICE");

        assertEquals(List.of("alice"), column(store.getUser(), "username"));
        assertEquals(List.of("alice", "bob"), column(store.getAllUser(), "username"));
    }

    @Test
    public void fingerprintIsFoundWhateverTheCaseAndUpdateNeedsIdAndUser() {
        int id = (int) store.insertFingerprint("Alice", "secret", "1", "phone");

        assertEquals(List.of("secret"), column(store.getUserFingerPrint("ALICE"), "password"));

        // The update needs the row id and the user, matched without regard to case.
        assertEquals(0, store.updateFingerprint(id, "bob", "0"));
        assertEquals(1, store.updateFingerprint(id, "aLiCe", "0"));
        assertEquals(List.of("0"), column(store.getUserFingerPrint("alice"), "status"));
    }
}
