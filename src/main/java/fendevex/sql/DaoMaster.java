/*
 * Sets up a greenDAO database holding the MeshDictBean and RandomOffsetBean tables at schema
 * version 2. The constructor registers both DAO classes, and sessions are built from the resulting
 * config map. The open helpers create the tables on a new database, and DevOpenHelper rebuilds
 * them when the stored version differs. newDevSession chains these steps for callers that want a
 * ready session.
 */
package fendevex.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

@SuppressWarnings("unused")
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both open helper constructors; raising it sends an existing database through
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO added here must also be dropped in dropAllTables and registered in the
        // constructor, or its table or its config is missing.
        MeshDictBeanDao.createTable(db, ifNotExists);
        RandomOffsetBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        MeshDictBeanDao.dropTable(db, ifExists);
        RandomOffsetBeanDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the named database, running onCreate or onUpgrade first
        // as needed.
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which newSession hands to each DaoSession, so it must
        // happen before any session is made.
        registerDaoClass(MeshDictBeanDao.class);
        registerDaoClass(RandomOffsetBeanDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps loaded entities in an identity cache for each session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link OpenHelper#onCreate(Database)} if the SQLite database does not exist, and
     * {@link OpenHelper#onUpgrade(org.greenrobot.greendao.database.Database, int, int)}
     * otherwise.
     */
    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only on a new database.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // upgrades drop all tables and recreate them
            dropAllTables(db, true);
            // The drop must come first, since onCreate creates tables without IF NOT EXISTS.
            onCreate(db);
        }
    }
}
