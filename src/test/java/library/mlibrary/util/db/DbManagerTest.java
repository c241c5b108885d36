/*
 * Tests the annotation-driven ORM on SQLite under Robolectric. It covers saving with and without
 * id binding, column-limited and full updates, deletes, parameter-bound selectors with ordering,
 * lazy table creation and dropping, and message paging. Every test but the last opens its own
 * database in a fresh temporary folder, so ids start at 1. The last uses the MessageTableManager
 * singleton, so it clears that table first.
 */
package library.mlibrary.util.db;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.db.chat.MessageTableManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// A plain Application: the ORM needs none of the app's startup.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbManagerTest {

    /**
     * Maps to table_item; _id is the column saveBindingId fills back into the object, and update
     * and delete find the row by it.
     */
    @Table(name = "table_item")
    static class Item {
        @Column(name = "_id", isId = true) long id;
        @Column(name = "_name") String name;
        @Column(name = "_score") int score;
        @Column(name = "_done") boolean done;

        Item() {
        }

        Item(String name, int score, boolean done) {
            this.name = name;
            this.score = score;
            this.done = done;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A new folder per call keeps tests from seeing each other's rows.
     */
    private DbManager freshDb() throws IOException {
        return DbUtil.getDb(tmp.newFolder(), "test.db", 1, null);
    }

    private static Item byId(DbManager db, long id) throws IOException {
        return db.selector(Item.class).where("_id", "=", id).findFirst();
    }

    @Test
    public void saveBindingIdBindsTheRowThatUpdateAndDeleteChange() throws IOException {
        DbManager db = freshDb();
        Item a = new Item("a", 1, false), b = new Item("b", 2, false);
        assertTrue(db.saveBindingId(a));
        db.saveBindingId(b);
        // saveBindingId writes the new row's id back into the object, while save leaves unbound.id
        // at 0.
        assertEquals(1, a.id);
        assertEquals(2, b.id);
        Item unbound = new Item("c", 3, false);
        db.save(unbound);
        assertEquals(0, unbound.id);
        a.name = "a2";
        a.score = 10;
        a.done = true;
        // Only _name is written here, so the row keeps score 1 and done false until the full
        // update below.
        db.update(a, "_name");
        assertEquals("a2", byId(db, a.id).name);
        assertEquals(1, byId(db, a.id).score);
        db.update(a);
        assertEquals(10, byId(db, a.id).score);
        assertTrue(byId(db, a.id).done);
        assertEquals("b", byId(db, b.id).name);
        // Deletes by a's id, leaving b and the unbound row c, hence two rows.
        db.delete(a);
        assertNull(byId(db, a.id));
        assertEquals(2, db.findAll(Item.class).size());
    }

    @Test
    public void selectorFiltersOrdersAndBindsValuesAsParameters() throws IOException {
        DbManager db = freshDb();
        for (Item item : Arrays.asList(new Item("x", 1, true), new Item("x", 3, true),
                new Item("x", 2, false), new Item("it's", 5, true))) {
            db.save(item);
        }
        // Only the x rows with done true match, scores 1 and 3; orderBy with true sorts
        // descending, so 3 comes before 1.
        List<Item> rows = db.selector(Item.class).where("_name", "=", "x").and("_done", "=", true)
                .orderBy("_score", true).findAll();
        assertEquals(2, rows.size());
        assertEquals(3, rows.get(0).score);
        assertEquals(1, rows.get(1).score);
        // A value holding a quote still matches exactly, and a string shaped like a SQL condition
        // finds no row, so values are bound rather than pasted into the SQL.
        assertEquals(5, db.selector(Item.class).where("_name", "=", "it's").findFirst().score);
        assertNull(db.selector(Item.class).where("_name", "=", "' OR '1'='1").findFirst());
    }

    @Test
    public void tableExistsFromFirstWriteUntilDropped() throws IOException {
        DbManager db = freshDb();
        TableEntity<Item> table = db.getTable(Item.class);
        assertFalse(table.tableIsExist());
        assertTrue(db.findAll(Item.class).isEmpty());
        assertFalse("reading must not create the table", table.tableIsExist());
        // The first save creates the table; after dropping, reads return empty or null instead of
        // failing.
        db.save(new Item("a", 1, false));
        assertTrue(table.tableIsExist());
        db.dropTable(Item.class);
        assertFalse(table.tableIsExist());
        assertTrue(db.findAll(Item.class).isEmpty());
        assertNull(db.selector(Item.class).where("_name", "=", "a").findFirst());
    }

    @Test
    public void messagePagingTakesRowsOlderThanStart() {
        MessageTableManager manager = MessageTableManager.getInstance();
        // The singleton's table outlives a test, so dropping it resets ids to 1.
        manager.dropTable();
        List<Long> ids = new ArrayList<>();
        for (String remote : Arrays.asList("r", "r", "r", "r", "r", "other")) {
            MessageTable message = new MessageTable();
            message.setRemoteid(remote);
            message.setSelfid("s");
            manager.insertWithId(message);
            ids.add(message.getId());
        }
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L), ids);
        // Rows for r are ids 1 to 5. Start 4 with limit 2 takes the two newest below 4, which are
        // 2 and 3, in ascending order. Start -1 sets no bound and gives 4 and 5, while 6 belongs
        // to another remote.
        assertEquals(Arrays.asList(2L, 3L), idsOf(manager.findByRemoteAndSelf("r", "s", 2, 4)));
        assertEquals(Arrays.asList(4L, 5L), idsOf(manager.findByRemoteAndSelf("r", "s", 2, -1)));
    }

    private static List<Long> idsOf(List<MessageTable> messages) {
        List<Long> ids = new ArrayList<>();
        for (MessageTable message : messages) ids.add(message.getId());
        return ids;
    }
}
