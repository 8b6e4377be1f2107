/*
 * Serves a browser client's remote calls against a Hibernate database, writing its replies through
 * RPCManager rather than through a rendered view. handleRequest hands each incoming request to one
 * of two handlers. dealWithRPCRequest answers a "name=id" lookup with the ids of that record's
 * child rows. dealWithDSRequest performs fetch, add, update and remove for the entity class that
 * convertDataSource picks from the data source name. That method stores its choice in instance
 * fields, so it must run before those fields are read. Fetches for four names are reduced to value
 * objects by POVOManager.getVOList; all other names return the entities themselves.
 */
package com.brirador.NC3DBbro.server;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.rpc.ClientMustResubmitException;
import com.belvenix.rpc.RPCManager;
import com.belvenix.rpc.RPCRequest;
import com.belvenix.rpc.RPCResponse;
import com.belvenix.util.DataTools;
import com.belvenix.util.ErrorReport;
import com.brirador.npnc2.pojo.Adaptor;
import com.brirador.npnc2.pojo.AdaptorLib;
import com.brirador.npnc2.pojo.Enzyme;
import com.brirador.npnc2.pojo.EnzymeLib;
import com.brirador.npnc2.pojo.Feature;
import com.brirador.npnc2.pojo.FeatureQualifier;
import com.brirador.npnc2.pojo.Molecule;
import com.brirador.npnc2.pojo.Motif;
import com.brirador.npnc2.pojo.MotifLib;
import com.brirador.npnc2.pojo.Primer;
import com.brirador.npnc2.pojo.PrimerLib;
import com.brirador.npnc2.pojo.PrimerSet;
import com.brirador.npnc2.pojo.PrimerSetLib;
import com.brirador.npnc2.pojo.Project;
import com.brirador.npnc2.pojo.View;
import com.brirador.npnc2.util.HibernateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Each handler opens its own session and transaction and always closes the session in a finally
 * block. The entity and value-object fields below are shared by every request this instance
 * handles, and each data source request rewrites them.
 */
public class HibernateOperationsController implements Controller {

    /**
     * Fully qualified entity class name last set by convertDataSource; only written in the shown
     * code.
     */
    protected String poName;
    /**
     * Either a value-object class name or the literal "noVO", which makes a fetch return raw
     * entities. The ProjectVO default applies until the first convertDataSource call changes it.
     */
    protected String voName = "com.brirador.NC3DBbro.server.vo.ProjectVO";
    /**
     * Entity class that every data source operation queries, creates, loads or deletes.
     */
    protected Class poClazz;
    /**
     * Value-object class given to POVOManager.getVOList; null whenever voName is "noVO".
     */
    protected Class voClazz;
    static Logger logger = Logger.getLogger(HibernateOperationsController.class);
    /**
     * When not null, every "add" is refused with a validation error.
     */
    ErrorReport errorReport;
    /**
     * One factory, built once when the class loads, shared by all instances and requests.
     */
    private static SessionFactory hibernateSessionFactory;

    static {
        try {
            String home = System.getProperty("user.home");
            // The configuration is read from a hidden folder in the user's home directory, so it
            // depends on the account the server runs under.
            String hibernateConfigFile = home + "//" + ".brirador//" + "hibernate.cfg.xml";
            HibernateUtil.setConfigFile(hibernateConfigFile);
            hibernateSessionFactory = HibernateUtil.getSessionFactory();
        } catch (Exception ex) {
            // If the build fails, the factory stays null and each later openSession call throws
            // instead of serving a request.
            logger.error("Failed to initialize hibernateSessionFactory", ex);
        }
    }

    /**
     * Always returns null, because each reply has already been written by rpc.send. A request of
     * any type other than the two handled here gets no reply.
     */
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        RPCManager rpc;
        try {
            // When the client must resubmit, the request is logged and dropped, and no handler
            // runs.
            rpc = new RPCManager(request, response);
        } catch (ClientMustResubmitException ex) {
            logger.error("Failed to initialize RPCManager", ex);
            return null;
        }
        //the RPCManager will usually contain a single request.  Iterate requests even though there is usually a single one
        for (Iterator i = rpc.getRequests().iterator(); i.hasNext();) {
            Object req = i.next();

            if (req instanceof RPCRequest) {
                RPCRequest rpcRequest = (RPCRequest) req;
                // Requests are handled one after another, each with its own session, so one
                // request's work can commit even if a later one fails.
                dealWithRPCRequest(rpcRequest, rpc);
            } else if (req instanceof DSRequest) {
                DSRequest dsRequest = (DSRequest) req;
                dealWithDSRequest(dsRequest, rpc);
            }
        }
        return null;
    }

    /**
     * Parses a "name=id" request and answers with the "="-terminated ids of
     * the children of the named record, or "foo" if there are none.
     */
    public void dealWithRPCRequest(RPCRequest rpcRequest, RPCManager rpc) throws Exception {

        String[] reqRecord = null;
        String pName = null;
        String pID = null;
        // Input "project=12" splits into "project" and "12". A wrapped form such as "{project=12}"
        // gives "{project" and "12}", which the next two lines clean up. Input with no "=" makes
        // reqRecord[1] throw.
        reqRecord = rpcRequest.getData().toString().split("=");
        // Keeps only word characters of the name, so "{project" becomes "project".
        pName = reqRecord[0].replaceAll("\\W", "");
        // Keeps only digits, so the id is a bare number when it is joined into the queries below.
        // If nothing is left, the query ends in "id=" and fails to parse.
        pID = reqRecord[1].replaceAll("\\D", "");

        RPCResponse rpcResponse = new RPCResponse();

        // Child collections are read while this session is still open.
        Session hibernateSession = this.hibernateSessionFactory.openSession();
        Transaction transaction = hibernateSession.beginTransaction();
        try {
            // Each branch loads the parent by id and joins its children's ids, each followed by
            // "=". A missing parent, or a name not listed here, gives "foo".
            if (pName.equals("project")) {
                List<Project> projects = hibernateSession.createQuery("from Project where id=" + pID).list();

                if (projects.size() > 0) {
                    Project p = projects.get(0);
                    List<View> views = p.getViews();
                    String strIDs = "";
                    for (Iterator<View> it = views.iterator(); it.hasNext();) {
                        View view = it.next();
                        // Views with ids 3 and 7 give "3=7=". The order is the collection's
                        // iteration order.
                        strIDs = strIDs + view.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }

            } else if (pName.equals("view")) {
                List<View> views = hibernateSession.createQuery("from View where id=" + pID).list();

                if (views.size() > 0) {
                    View v = views.get(0);
                    List<Molecule> molecules = v.getMolecules();
                    String strIDs = "";
                    for (Iterator<Molecule> it = molecules.iterator(); it.hasNext();) {
                        Molecule molecule = it.next();
                        strIDs = strIDs + molecule.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }
            } else if (pName.equals("molecule")) {
                List<Molecule> molecules = hibernateSession.createQuery("from Molecule where id=" + pID).list();
                if (molecules.size() > 0) {
                    Molecule m = molecules.get(0);
                    // Features come from a Set, so their order in the reply follows that Set's
                    // iteration order.
                    Set<Feature> features = m.getFeatures();
                    String strIDs = "";
                    for (Iterator<Feature> it = features.iterator(); it.hasNext();) {
                        Feature feature = it.next();
                        strIDs = strIDs + feature.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }
            } else if (pName.equals("feature")) {
                List<Feature> features = hibernateSession.createQuery("from Feature where id=" + pID).list();
                if (features.size() > 0) {
                    Feature f = features.get(0);
                    Set<FeatureQualifier> featureQualifiers = f.getFeatureQualifiers();
                    String strIDs = "";
                    for (Iterator<FeatureQualifier> it = featureQualifiers.iterator(); it.hasNext();) {
                        FeatureQualifier featureQualifier = it.next();
                        strIDs = strIDs + featureQualifier.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }
            } else if (pName.equals("enzymeLib")) {
                List<EnzymeLib> enzymeLibs = hibernateSession.createQuery("from EnzymeLib where id=" + pID).list();
                if (enzymeLibs.size() > 0) {
                    EnzymeLib el = enzymeLibs.get(0);
                    Set<Enzyme> enzymes = el.getEnzymes();
                    String strIDs = "";
                    for (Iterator<Enzyme> it = enzymes.iterator(); it.hasNext();) {
                        Enzyme enzyme = it.next();
                        strIDs = strIDs + enzyme.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }
            } else if (pName.equals("primerLib")) {
                List<PrimerLib> primerLibs = hibernateSession.createQuery("from PrimerLib where id=" + pID).list();
                if (primerLibs.size() > 0) {
                    PrimerLib pl = primerLibs.get(0);
                    Set<Primer> primers = pl.getPrimers();
                    String strIDs = "";
                    for (Iterator<Primer> it = primers.iterator(); it.hasNext();) {
                        Primer primer = it.next();
                        strIDs = strIDs + primer.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }
            } else if (pName.equals("primerSetLib")) {
                List<PrimerSetLib> primerSetLibs = hibernateSession.createQuery("from PrimerSetLib where id=" + pID).list();
                if (primerSetLibs.size() > 0) {
                    PrimerSetLib psl = primerSetLibs.get(0);
                    Set<PrimerSet> primerSets = psl.getPrimerSets();
                    String strIDs = "";
                    for (Iterator<PrimerSet> it = primerSets.iterator(); it.hasNext();) {
                        PrimerSet primerSet = it.next();
                        strIDs = strIDs + primerSet.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }
            } else if (pName.equals("adaptorLib")) {
                List<AdaptorLib> adaptorLibs = hibernateSession.createQuery("from AdaptorLib where id=" + pID).list();
                if (adaptorLibs.size() > 0) {
                    AdaptorLib al = adaptorLibs.get(0);
                    Set<Adaptor> adaptors = al.getAdaptors();
                    String strIDs = "";
                    for (Iterator<Adaptor> it = adaptors.iterator(); it.hasNext();) {
                        Adaptor adaptor = it.next();
                        strIDs = strIDs + adaptor.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }
            } else if (pName.equals("motifLib")) {
                List<MotifLib> motifLibs = hibernateSession.createQuery("from MotifLib where id=" + pID).list();
                if (motifLibs.size() > 0) {
                    MotifLib ml = motifLibs.get(0);
                    Set<Motif> motifs = ml.getMotifs();
                    String strIDs = "";
                    for (Iterator<Motif> it = motifs.iterator(); it.hasNext();) {
                        Motif motif = it.next();
                        strIDs = strIDs + motif.getId() + "=";
                    }
                    rpcResponse.setData(strIDs);
                } else {
                    rpcResponse.setData("foo");
                }
            } else {
                rpcResponse.setData("foo");
            }
            // A parent that exists but has no children leaves an empty string, which becomes "foo"
            // too. The client therefore never receives an empty reply.
            if (rpcResponse.getData().equals("")) {
                rpcResponse.setData("foo");
            }

            // Commit runs before the reply is sent, so a commit failure throws here and no reply
            // goes out.
            transaction.commit();
            rpc.send(rpcRequest, rpcResponse);
        } finally {
            // also when a query, a lazy load, the operation or the send throws
            if (transaction.isActive()) transaction.rollback();
            hibernateSession.close();
        }
    }

    /**
     * Processes one data source operation. The operation's result goes in dsResponse, and commit
     * failures are reported to the client rather than thrown.
     */
    public void dealWithDSRequest(DSRequest dsRequest, RPCManager rpc) throws Exception {

        Criterion restriction = null;


        String dsName = dsRequest.getDataSourceName();//project,view


        // Must come first, because every branch below reads poClazz, and the fetch branch also
        // reads voName and voClazz.
        convertDataSource(dsName);

        DSResponse dsResponse = new DSResponse();
        dsRequest.getDataSource();

        Session hibernateSession = this.hibernateSessionFactory.openSession();
        Transaction transaction = hibernateSession.beginTransaction();
        try {

            String operation = dsRequest.getOperationType();//fetch

            if (operation.equals("fetch")) {

                // A list of ids becomes an IN restriction. A single id is parsed through its
                // string, so "42" becomes 42L and a non-numeric value throws
                // NumberFormatException. With no id, the fetch covers every row of the entity.
                if (dsRequest.getFieldValue("id") instanceof List) {
                    List idList = (ArrayList) dsRequest.getFieldValue("id");
                    restriction = Restrictions.in("id", idList);
                } else if (dsRequest.getFieldValue("id") != null) {
                    restriction = Restrictions.eq("id", Long.valueOf(dsRequest.getFieldValue("id").toString()));
                }

                long startRow = (int) dsRequest.getStartRow();
                long endRow = (int) dsRequest.getEndRow();

                Criteria criteria = hibernateSession.createCriteria(poClazz);
                if (restriction != null) {
                    criteria.add(restriction);
                }
                // Counts the matching rows with the same restriction, so the total agrees with the
                // page fetched below.
                criteria.setProjection(Projections.rowCount());
                long totalRows = (Integer) criteria.uniqueResult();
                // Clamps the page to the rows that exist. With startRow 0, endRow 75 and 40
                // matching rows, endRow becomes 40 and at most 40 rows are asked for.
                endRow = Math.min(endRow, totalRows);

                // A new Criteria is built because the first one still carries the row-count
                // projection.
                criteria = hibernateSession.createCriteria(poClazz);
                if (restriction != null) {
                    criteria.add(restriction);
                }
                criteria.setFirstResult((int) startRow);
                criteria.setMaxResults((int) (endRow - startRow));
                List matchingPOList = null;
                if ("noVO".equals(voName)) {
                    matchingPOList = criteria.list();
                } else {
                    // getVOList replaces the projection with a group-by on each declared field of
                    // the VO class, in declaration order, keeping this criteria's restriction and
                    // paging. Identical rows therefore collapse into one. Each result row is
                    // passed to a VO constructor whose parameters match it. Null String values
                    // become "" and null Date values become a fixed Date. A row that fits no
                    // constructor throws, and the transaction is rolled back in the finally block.
                    matchingPOList = POVOManager.getVOList(criteria, poClazz, voClazz);
                }
                dsResponse.setData(matchingPOList);
                dsResponse.setStartRow(startRow);
                dsResponse.setEndRow(endRow);
                // The client receives the clamped endRow and the full match count. It can use
                // these to page on past this block.
                dsResponse.setTotalRows(totalRows);

            } //End Operation Fetch
            else if (operation.equals("add")) {

                System.out.println("----OP_ADD-------------");
                dsRequest.getValues();

                // A set errorReport makes the add a validation error; nothing is saved.
                if (errorReport != null) {
                    dsResponse.setStatus(DSResponse.STATUS_VALIDATION_ERROR);
                    dsResponse.setErrorReport(errorReport);
                    System.out.println("Errors: " + DataTools.prettyPrint(errorReport));
                } else {
                    //automatical add fields in DB
                    Object item = poClazz.newInstance();
                    DataTools.setProperties(dsRequest.getValues(), item);
                    hibernateSession.save(item);

                    // The saved object is echoed back, so any id assigned by save is included in
                    // the reply.
                    dsResponse.setData(item);
                }
            } else if (operation.equals("update")) {
                //automatic update
                Long id = (Long) dsRequest.getFieldValue("id");
                Map fieldValues = dsRequest.getValues();
                if (id == null) {
                    Object item = poClazz.newInstance();
                    DataTools.setProperties(fieldValues, item);
                    hibernateSession.save(item);
                    dsResponse.setData(item);
                } else {
                    //automatic update
                    Object item = hibernateSession.get(poClazz, id);
                    DataTools.setProperties(fieldValues, item);
                    hibernateSession.update(item);
                    dsResponse.setData(item);
                }
            } else if (operation.equals("remove")) {
                Long itemID = (Long) dsRequest.getFieldValue("id");

                // Without an id, nothing is deleted and "foo" is returned. The commit below still
                // runs.
                if (itemID == null) {
                    dsResponse.setData("foo");
                } else {

                    Object item = hibernateSession.get(poClazz, itemID);
                    hibernateSession.delete(item);
                    // Returns the request's criteria, which name the removed record, instead of
                    // the deleted object.
                    dsResponse.setData(dsRequest.getCriteria());
                }
            } else {
                dsResponse.setFailure();
                dsResponse.setData("Unknown operationType: " + operation);
            }

            // Hibernate writes pending changes at commit, so constraint violations from save,
            // update or delete surface here. Every such error is reported with the same
            // foreign-key message whatever its cause, then logged. The reply is still sent, and
            // the finally block rolls back if the transaction is still active.
            try {
                transaction.commit();
            } catch (Exception ex) {
                dsResponse.setFailure();
                dsResponse.setData("SQL exception, Can not delete or update a parent row: a foreign key constraint fails");
                logger.error("transaction error", ex);
            }
            rpc.send(dsRequest, dsResponse);
        } finally {
            // also when a query, a lazy load, the operation or the send throws
            if (transaction.isActive()) transaction.rollback();
            hibernateSession.close();
        }
    }

    /**
     * Maps a data source name to its entity class and, for project, view, molecule and feature
     * only, to a VO class. Every other listed name sets voName to "noVO" and voClazz to null. A
     * name not listed leaves all three fields as the previous request set them.
     */
    public void convertDataSource(String dsName) {
        try {

            if (dsName.equals("project")) {
                poName = "com.brirador.npnc2.pojo.Project";

                // poName is set before the lookup. If the class is missing, poName changes but
                // poClazz keeps its previous value.
                poClazz = Class.forName(poName);
                voName = "com.brirador.NC3DBbro.server.vo.ProjectVO";
                voClazz = Class.forName(voName);
            } else if (dsName.equals("view")) {
                poName = "com.brirador.npnc2.pojo.View";

                poClazz = Class.forName(poName);
                voName = "com.brirador.NC3DBbro.server.vo.ViewVO";
                voClazz = Class.forName(voName);
            } else if (dsName.equals("molecule")) {
                poName = "com.brirador.npnc2.pojo.Molecule";

                poClazz = Class.forName(poName);
                voName = "com.brirador.NC3DBbro.server.vo.MoleculeVO";
                voClazz = Class.forName(voName);
            } else if (dsName.equals("feature")) {
                poName = "com.brirador.npnc2.pojo.Feature";

                poClazz = Class.forName(poName);
                voName = "com.brirador.NC3DBbro.server.vo.FeatureVO";
                voClazz = Class.forName(voName);
            } else if (dsName.equals("featureQualifier")) {
                poName = "com.brirador.npnc2.pojo.FeatureQualifier";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("adaptor")) {
                poName = "com.brirador.npnc2.pojo.Adaptor";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("enzymeLib")) {
                poName = "com.brirador.npnc2.pojo.EnzymeLib";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("enzyme")) {
                poName = "com.brirador.npnc2.pojo.Enzyme";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("primerLib")) {
                poName = "com.brirador.npnc2.pojo.PrimerLib";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("primer")) {
                poName = "com.brirador.npnc2.pojo.Primer";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("primerSetLib")) {
                poName = "com.brirador.npnc2.pojo.PrimerSetLib";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("primerSet")) {
                poName = "com.brirador.npnc2.pojo.PrimerSet";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("adaptorLib")) {
                poName = "com.brirador.npnc2.pojo.AdaptorLib";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("motifLib")) {
                poName = "com.brirador.npnc2.pojo.MotifLib";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("motif")) {
                poName = "com.brirador.npnc2.pojo.Motif";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("primerOrder")) {
                poName = "com.brirador.npnc2.pojo.PrimerOrder";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            } else if (dsName.equals("vendor")) {
                poName = "com.brirador.npnc2.pojo.Vendor";

                poClazz = Class.forName(poName);
                voName = "noVO";
                voClazz = null;
            }
        } catch (ClassNotFoundException ex) {
            // The exception is logged rather than thrown, so the caller continues with whatever
            // classes the fields already held.
            logger.error("convertDataSource: ClassNotFoundException ", ex);
        }
    }
}
