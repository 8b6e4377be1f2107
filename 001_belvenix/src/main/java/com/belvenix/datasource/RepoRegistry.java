package com.belvenix.datasource;

import com.belvenix.base.Base;
import com.belvenix.log.Logger;

/** The repo (Repository) repository.
 */
public class RepoRegistry extends Base {

    private static Logger log = new Logger(RepoRegistry.class.getName());

    // datasource for loading repos; stays null if RepoRegistry.ds.xml can't be found
    protected static DSRepo dsRepo = null;

    static {
        try {
            // The lookup runs once, when the class is first loaded; if it throws, dsRepo stays
            // null until setDSRepo is called.
            dsRepo = new DSRepo(DataSource.forName("RepoRegistry"));
        } catch (Exception e) {
            log.info("RepoRegistry unavailable: can't find RepoRegistry.ds.xml - using " +
                    "datasources.repo.default");
        }
    }

    public static Repo loadRepo(String ID) throws Exception {
        // Needs dsRepo: the static lookup, or setDSRepo when that failed.
        if (dsRepo == null) throw new Exception("RepoRegistry unavailable: can't load repo " + ID);
        return new Repo(dsRepo.loadDS(ID));
    }

    /**
     * Returns RepoRegistry's DSRepo datasource used for loading repos.
     * @return DSRepo
     */
    public static DSRepo getDSRepo() {
        return dsRepo;
    }

    /**
     * Sets the dsRepo variable.
     * @param dsRepo DSRepo
     */
    public static void setDSRepo(DSRepo dsRepo) {
        // Replaces the one static instance, so every later loadRepo call uses it.
        RepoRegistry.dsRepo = dsRepo;
    }

}
