package fendevex.sql;

import android.content.Context;

/**
 * Opens the mesh database (mesh.db) once per process and keeps its session.
 */
public class DBManager {

    private static final String DB_NAME = "mesh.db";
    private static volatile DBManager instance;

    private final DaoSession daoSession;

    private DBManager(Context context) {
        daoSession = DaoMaster.newDevSession(context.getApplicationContext(), DB_NAME);
    }

    /** The first call opens (or creates) the database; later calls return the same manager. */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager(context);
                }
            }
        }
        return instance;
    }

    /** The session whose DAOs read and write the mesh tables. */
    public DaoSession getDaoSession() {
        return daoSession;
    }
}
