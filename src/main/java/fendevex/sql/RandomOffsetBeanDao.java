/*
 * Maps RandomOffsetBean to the RANDOM_OFFSET_BEAN table for greenDAO, the same way MeshDictBeanDao
 * maps its bean. bindValues fills parameters 1 to 3, readEntity reads from a cursor offset, and
 * updateKeyAfterInsert copies the new row id into the bean. Properties, createTable, the bind
 * indexes and the cursor offsets share the column order _id, HOUSE_ID, OFFSET.
 */
package fendevex.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RANDOM_OFFSET_BEAN", in the form greenDAO generates.
 */
public class RandomOffsetBeanDao extends AbstractDao<RandomOffsetBean, Long> {

    public static final String TABLENAME = "RANDOM_OFFSET_BEAN";

    /**
     * Properties of entity RandomOffsetBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HouseId = new Property(1, String.class, "houseId", false, "HOUSE_ID");
        /**
         * Typed int.class rather than a wrapper, matching the NOT NULL OFFSET column.
         */
        public final static Property Offset = new Property(2, int.class, "offset", false, "OFFSET");
    }

    public RandomOffsetBeanDao(DaoConfig config) {
        super(config);
    }

    public RandomOffsetBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // OFFSET is NOT NULL, unlike HOUSE_ID, so every insert must supply it.
        db.execSQL("CREATE TABLE " + constraint + "\"RANDOM_OFFSET_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HOUSE_ID\" TEXT," + // 1: houseId
                "\"OFFSET\" INTEGER NOT NULL );"); // 2: offset
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RANDOM_OFFSET_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RandomOffsetBean entity) {
        // Clearing first makes a null id or houseId go in as NULL instead of the previous row's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String houseId = entity.getHouseId();
        if (houseId != null) {
            stmt.bindString(2, houseId);
        }
        // Bound without a null check, because the field is a primitive int and the column rejects
        // NULL.
        stmt.bindLong(3, entity.getOffset());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RandomOffsetBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String houseId = entity.getHouseId();
        if (houseId != null) {
            stmt.bindString(2, houseId);
        }
        stmt.bindLong(3, entity.getOffset());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RandomOffsetBean readEntity(Cursor cursor, int offset) {
        // The offset column is read without an isNull test because the NOT NULL column cannot hold
        // NULL; with offset 0 the bean gets columns 0, 1 and 2.
        return new RandomOffsetBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // houseId
                cursor.getInt(offset + 2) // offset
        );
    }

    @Override
    public void readEntity(Cursor cursor, RandomOffsetBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHouseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOffset(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(RandomOffsetBean entity, long rowId) {
        // Setting the id lets hasKey report the bean as stored.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RandomOffsetBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RandomOffsetBean entity) {
        // Unlike getKey, this reads entity without a null test, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
