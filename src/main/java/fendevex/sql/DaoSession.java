package fendevex.sql;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session of the mesh database, in the form greenDAO generates: one DAO per table, each with
 * its own copy of the config and the identity scope asked for.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig meshDictBeanDaoConfig;
    private final DaoConfig randomOffsetBeanDaoConfig;

    private final MeshDictBeanDao meshDictBeanDao;
    private final RandomOffsetBeanDao randomOffsetBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        meshDictBeanDaoConfig = daoConfigMap.get(MeshDictBeanDao.class).clone();
        meshDictBeanDaoConfig.initIdentityScope(type);

        randomOffsetBeanDaoConfig = daoConfigMap.get(RandomOffsetBeanDao.class).clone();
        randomOffsetBeanDaoConfig.initIdentityScope(type);

        meshDictBeanDao = new MeshDictBeanDao(meshDictBeanDaoConfig, this);
        randomOffsetBeanDao = new RandomOffsetBeanDao(randomOffsetBeanDaoConfig, this);

        registerDao(MeshDictBean.class, meshDictBeanDao);
        registerDao(RandomOffsetBean.class, randomOffsetBeanDao);
    }
}
