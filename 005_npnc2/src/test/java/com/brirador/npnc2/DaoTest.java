/*
 * Exercises the DAO layer through the Hibernate session that s() returns from H2Test, with save()
 * persisting each object. Each test builds an entity graph and flushes it so queries see the rows.
 * Most tests then clear the session, so later reads come from the database rather than from cached
 * instances. The tests pin down paging order, substring name matches, inclusive ranges, which side
 * of each link stores it, and what survives a delete. Several DAO calls commit, so the test opens
 * a new transaction after each of them.
 */
package com.brirador.npnc2;

import static org.junit.Assert.*;

import com.brirador.npnc2.dao.*;
import com.brirador.npnc2.pojo.*;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.Entity;

import org.junit.Test;

public class DaoTest extends H2Test {

    /**
     * Compares as sets but checks size first, because sets hide duplicates: expected [x] against
     * actual [x, x] gives equal sets but sizes 1 and 2, so the check fails.
     */
    static void same(Collection<?> expected, Collection<?> actual) {
        assertEquals(expected.size(), actual.size());
        assertEquals(new HashSet<Object>(expected), new HashSet<Object>(actual));
    }

    @Test
    public void crudAndPaging() {
        VendorDAO dao = new VendorDAO();
        for (int i = 0; i < 5; i++) {
            Vendor v = new Vendor();
            v.setName("v" + i);
            dao.save(v);
        }
        // With v0 to v4 saved, newest first reads v4, v3, v2, v1, v0. Getting v3 and v2 shows that
        // the first argument skips one row; page 1 of size 2 would give v2 and v1.
        List<Vendor> page = dao.findByPage(1, 2); // newest first, from the second
        assertEquals(2, page.size());
        assertEquals("v3", page.get(0).getName());
        assertEquals("v2", page.get(1).getName());
        Vendor v = page.get(0);
        v.setContry("NZ");
        dao.update(v);
        // Flush writes the update and clear drops cached instances, so findByID must read the
        // country back from the database instead of returning the edited object.
        s().flush();
        s().clear();
        assertEquals("NZ", dao.findByID(v.getId()).getContry());
        ProjectDAO pd = new ProjectDAO();
        // save returns the stored project, whose generated id is used after the delete.
        Project p = pd.save(new Project());
        pd.delete(p);
        assertNull(pd.findByID(p.getId()));
        assertEquals(0, pd.findAll().size());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void everyEntityMappedAndEveryDaoStoresItsOwn() throws Exception {
        // Finds the directory of compiled entity classes beside Project.class and checks that each
        // class carrying @Entity is mapped. This works only when the classes sit in a directory;
        // classes without the annotation, such as enums, are skipped.
        File dir = new File(Project.class.getResource("Project.class").toURI()).getParentFile();
        for (String f : dir.list()) {
            Class c = Class.forName("com.brirador.npnc2.pojo." + f.replace(".class", ""));
            if (c.isAnnotationPresent(Entity.class)) assertNotNull(f, HibernateUtil.getSessionFactory().getClassMetadata(c));
        }
        GenericDAO[] daos = {new AdaptorDAO(), new AdaptorLibDAO(), new AffilicationDAO(), new CondonUsageTableDAO(),
            new EnzymeDAO(), new EnzymeLibDAO(), new MoleculeDAO(), new MotifDAO(), new MotifLibDAO(), new PrimerDAO(),
            new PrimerLibDAO(), new PrimerOrderDAO(), new PrimerSetDAO(), new PrimerSetLibDAO(), new ProjectDAO(),
            new VendorDAO(), new ViewDAO()};
        for (GenericDAO dao : daos) {
            // Reads the entity type from the DAO's generic superclass and builds an instance with
            // its no-argument constructor. A DAO that does not directly extend a parameterized
            // type would fail this cast.
            Object e = ((Class) ((ParameterizedType) dao.getClass().getGenericSuperclass()).getActualTypeArguments()[0]).newInstance();
            dao.save(e);
            // assertSame holds because the session hands back the instance it already tracks, and
            // page 0 of size 1 must be this newest row.
            assertSame(e, dao.findByID(s().getIdentifier(e)));
            assertSame(e, dao.findByPage(0, 1).get(0));
        }
    }

    @Test
    public void libraryContentsAndNames() {
        Enzyme e1 = save(new Enzyme()), e2 = save(new Enzyme()), e3 = save(new Enzyme());
        EnzymeLib el = new EnzymeLib(), el2 = new EnzymeLib();
        el.setName("el");
        // Items are saved before the libraries and linked only through the library sets, which is
        // the side that writes the join table.
        el.getEnzymes().addAll(Arrays.asList(e1, e2));
        el2.getEnzymes().add(e3);
        Primer p1 = save(new Primer()), p2 = save(new Primer());
        PrimerLib pl = new PrimerLib(), pl2 = new PrimerLib();
        pl.setName("mylib2");
        pl.getPrimers().add(p1);
        pl2.getPrimers().add(p2);
        Adaptor a1 = save(new Adaptor()), a2 = save(new Adaptor());
        AdaptorLib al = new AdaptorLib(), al2 = new AdaptorLib();
        al.setName("al");
        al.getAdaptors().add(a1);
        al2.getAdaptors().add(a2);
        Motif m1 = save(new Motif()), m2 = save(new Motif());
        MotifLib ml = new MotifLib(), ml2 = new MotifLib();
        ml.setName("ml");
        ml.getMotifs().add(m1);
        ml2.getMotifs().add(m2);
        PrimerSet ps1 = save(new PrimerSet()), ps2 = save(new PrimerSet());
        PrimerSetLib psl = new PrimerSetLib(), psl2 = new PrimerSetLib();
        psl.setName("psl");
        psl.getPrimerSets().add(ps1);
        psl2.getPrimerSets().add(ps2);
        for (Object o : new Object[] {el, el2, pl, pl2, al, al2, ml, ml2, psl, psl2}) save(o);
        // Flush so the finder queries see the pending rows.
        s().flush();
        same(Arrays.asList(e1, e2), new EnzymeLibDAO().findAllEnzymes(el));
        same(Arrays.asList(p1), new PrimerLibDAO().findAllPrimers(pl));
        same(Arrays.asList(p1), new PrimerDAO().findByPrimerLib(pl));
        // The fragment lib matches only mylib2; pl2 has no name, so p2 is not returned.
        same(Arrays.asList(p1), new PrimerDAO().findByPrimerLibName("lib"));
        same(Arrays.asList(a1), new AdaptorLibDAO().findAllAdaptors(al));
        same(Arrays.asList(m1), new MotifLibDAO().findAllMotifs(ml));
        same(Arrays.asList(ps1), new PrimerSetLibDAO().findAllPrimerSets(psl));
        assertSame(al, new AdaptorLibDAO().findByName("al"));
        assertSame(ml, new MotifLibDAO().findByName("ml"));
        assertSame(pl, new PrimerLibDAO().findByName("mylib2"));
        assertSame(psl, new PrimerSetLibDAO().findByName("psl"));
        // A missing name yields null rather than an exception.
        assertNull(new AdaptorLibDAO().findByName("none"));
        // The al checked here is a library's name, so this list holds library names.
        assertTrue(new AdaptorLibDAO().findAllAdaptorNames().contains("al"));
        assertTrue(new MotifLibDAO().findMotifNames().contains("ml"));
        assertTrue(new PrimerLibDAO().findAllPrimerLibName().contains("mylib2"));
        assertTrue(new PrimerSetLibDAO().findAllNames().contains("psl"));
        assertSame(el, new EnzymeLibDAO().findByName("el"));
        assertTrue(new EnzymeLibDAO().findAllEnzymeNames().contains("el")); // commits
    }

    @Test
    public void findersByProperty() {
        Motif m = new Motif();
        m.setName("box");
        save(m);
        // q sets only a different grade, so every finder below must leave it out.
        Primer p = new Primer(), q = new Primer();
        p.setName("box");
        p.setGenbankId("G1");
        p.setDesigner("ann");
        p.setCreateDate(new Date(100000000000L));
        p.setGrade(PrimerGrade.HPLC);
        q.setGrade(PrimerGrade.PAGE);
        save(p);
        save(q);
        s().flush();
        // List equality checks order and count, so one extra match fails.
        assertEquals(Arrays.asList(m), new MotifDAO().findByName("box"));
        PrimerDAO pd = new PrimerDAO();
        assertEquals(Arrays.asList(p), pd.findByName("box"));
        assertEquals(Arrays.asList(p), pd.findByGenbankId("G1"));
        assertEquals(Arrays.asList(p), pd.findByDesigner("ann"));
        // The same millisecond value that was stored is passed to the finder.
        assertEquals(Arrays.asList(p), pd.findByCreateDate(new Date(100000000000L)));
        assertEquals(Arrays.asList(p), pd.findByPrimerGrade(PrimerGrade.HPLC));
    }

    @Test
    public void projectsByMolecule() {
        Molecule direct = new Molecule(), inView = new Molecule(), both = new Molecule(), other = new Molecule();
        direct.setName("pUC19");
        inView.setName("xpUC19-b");
        both.setName("pUC19c");
        other.setName("lambda");
        Project a = new Project(), b = new Project(), c = new Project(), d = new Project();
        a.setName("a");
        a.getMolecules().add(direct);
        c.getMolecules().add(both);
        d.getMolecules().add(other);
        View vb = new View(), vc = new View();
        vb.setProject(b);
        vb.getMolecules().add(inView);
        vc.setProject(c);
        // The molecule both now reaches c directly and through vc, giving two paths to one
        // project.
        vc.getMolecules().add(both);
        Feature f = new Feature();
        FeatureQualifier fq = new FeatureQualifier();
        f.setMolecule(inView);
        fq.setFeature(f);
        f.getFeatureQualifiers().add(fq);
        // fq is not saved itself; the last assertion needs it stored along with f through f's
        // qualifier set.
        for (Object o : new Object[] {direct, inView, both, other, a, b, c, d, vb, vc, f}) save(o);
        s().flush();
        // Clear makes the reloads below come from the database and walk the collections afresh.
        s().clear();
        ProjectDAO dao = new ProjectDAO();
        // The names pUC19, xpUC19-b and pUC19c all contain the search text, so a, b and c match
        // through their own set, a view, or both, while d's lambda does not. The size check in
        // same shows that c is returned only once.
        same(Arrays.asList(a.getId(), b.getId(), c.getId()), ids(dao.findByMoleculeName("pUC19")));
        same(Arrays.asList(c.getId()), ids(dao.findByMolecule(both)));
        same(Arrays.asList(a.getId()), ids(dao.findByName("a")));
        // project -> views -> molecules -> features -> qualifiers, as the browser walks them
        Project lb = dao.findByID(b.getId());
        Molecule lm = lb.getViews().get(0).getMolecules().get(0);
        // The qualifier is reached only by walking the loaded collections, and its id must match
        // the one assigned on save.
        assertEquals(fq.getId(), lm.getFeatures().iterator().next().getFeatureQualifiers().iterator().next().getId());
    }

    /**
     * Compares ids because projects loaded after clear are new instances, not a, b and c.
     */
    static List<Long> ids(List<Project> ps) {
        List<Long> ids = new java.util.ArrayList<Long>();
        for (Project p : ps) ids.add(p.getId());
        return ids;
    }

    @Test
    public void primerOrders() {
        Vendor v = save(new Vendor()), w = save(new Vendor());
        Primer p = save(new Primer());
        PrimerOrder o1 = new PrimerOrder(), o2 = new PrimerOrder();
        o1.setVendor(v);
        o1.setGrade(PrimerGrade.HPLC);
        o1.setConcentration(0.5);
        o1.setCarrier("UPS");
        o2.setVendor(w);
        o2.setGrade(PrimerGrade.PAGE);
        o2.setConcentration(2.0);
        o2.setCarrier("DHL");
        o2.setType("UPS");
        // Primer owns this link, so adding o1 to the primer's set is what stores it.
        p.getPrimerOrders().add(o1);
        save(o1);
        save(o2);
        s().flush();
        PrimerOrderDAO dao = new PrimerOrderDAO();
        assertEquals(Arrays.asList(o1), dao.findByPrimer(p));
        assertEquals(Arrays.asList(o1), dao.findByVendor(v));
        assertEquals(Arrays.asList(o2), dao.findByPrimerGrade(PrimerGrade.PAGE));
        // 0.5 falls in 0.5 to 1.0 and 2.0 falls in 1.0 to 2.0, so both ends of the range are
        // inclusive.
        assertEquals(Arrays.asList(o1), dao.findByConcentration(0.5, 1.0));
        assertEquals(Arrays.asList(o2), dao.findByConcentration(1.0, 2.0));
        // o2 has UPS as its type but DHL as its carrier, so only the carrier column may be
        // searched.
        assertEquals(Arrays.asList(o1), dao.findByCarrier("UPS"));
    }

    @Test
    public void deleteByNameClearsTheLinks() {
        Adaptor a = save(new Adaptor());
        Motif m = save(new Motif());
        Primer p = save(new Primer());
        PrimerSet ps = save(new PrimerSet());
        Enzyme e = save(new Enzyme());
        AdaptorLib al = new AdaptorLib();
        MotifLib ml = new MotifLib();
        PrimerLib pl = new PrimerLib();
        PrimerSetLib psl = new PrimerSetLib();
        EnzymeLib el = new EnzymeLib();
        al.setName("x");
        ml.setName("x");
        pl.setName("x");
        psl.setName("x");
        el.setName("x");
        al.getAdaptors().add(a);
        ml.getMotifs().add(m);
        pl.getPrimers().add(p);
        psl.getPrimerSets().add(ps);
        el.getEnzymes().add(e);
        for (Object o : new Object[] {al, ml, pl, psl, el}) save(o);
        s().flush();
        // Every library is named x, so each DAO must delete only its own type's x.
        new AdaptorLibDAO().deleteByName("x");
        new MotifLibDAO().deleteByName("x");
        new PrimerLibDAO().deleteByName("x");
        new PrimerSetLibDAO().deleteByName("x");
        new EnzymeLibDAO().deleteByName("x");
        // An unknown name must pass without an exception.
        new EnzymeLibDAO().deleteByName("unknown");
        s().flush();
        s().clear();
        // Every library type must have no rows left.
        for (Class<?> c : new Class<?>[] {AdaptorLib.class, MotifLib.class, PrimerLib.class, PrimerSetLib.class, EnzymeLib.class})
            assertEquals(0, s().createCriteria(c).list().size());
        // s().get must find each item, or the call would throw; its set of libraries is empty, so
        // only the links were removed.
        assertEquals(0, ((Adaptor) s().get(Adaptor.class, a.getId())).getAdaptorLibs().size());
        assertEquals(0, ((Motif) s().get(Motif.class, m.getId())).getMotifLibs().size());
        assertEquals(0, ((Primer) s().get(Primer.class, p.getId())).getPrimerLibs().size());
        assertEquals(0, ((PrimerSet) s().get(PrimerSet.class, ps.getId())).getPrimerSetLibs().size());
        assertEquals(0, ((Enzyme) s().get(Enzyme.class, e.getId())).getEnzymeLibs().size());
    }

    // an interval, a feature or a molecule is deleted without what it shares with others
    @Test
    public void deletesLeaveSharedParents() {
        Molecule m = new Molecule(), other = new Molecule();
        MolKeyword k = new MolKeyword();
        m.getMolKeywords().add(k);
        other.getMolKeywords().add(k);
        Feature f1 = new Feature(), f2 = new Feature();
        f1.setMolecule(m);
        f2.setMolecule(m);
        FeatureIntervals i1 = new FeatureIntervals(), i2 = new FeatureIntervals();
        i1.setFeature(f1);
        i2.setFeature(f1);
        for (Object o : new Object[] {m, other, f1, f2, i1, i2}) save(o);
        s().flush();
        s().clear();
        FeatureIntervals li1 = (FeatureIntervals) s().get(FeatureIntervals.class, i1.getId());
        // Removed from f1's loaded set first, so the parent no longer holds an instance that is
        // about to be deleted.
        li1.getFeature().getFeatureIntervals().remove(li1);
        s().delete(li1);
        s().delete(s().get(Feature.class, f2.getId()));
        s().delete(s().get(Molecule.class, other.getId()));
        s().flush();
        s().clear();
        // f1 keeps i2 of its two intervals, m keeps f1 of its two features, and k, which was
        // shared with the deleted molecule, stays on m.
        assertEquals(1, ((Feature) s().get(Feature.class, f1.getId())).getFeatureIntervals().size());
        Molecule lm = (Molecule) s().get(Molecule.class, m.getId());
        assertEquals(1, lm.getFeatures().size());
        assertEquals(1, lm.getMolKeywords().size());
    }

    @Test
    public void deletesKeepTheLinkedRows() {
        Vendor v = save(new Vendor());
        JGoImage img = new JGoImage();
        img.setVendor(v);
        v.getImages().add(save(img));
        Primer p = save(new Primer()), q = save(new Primer());
        PrimerOrder o = new PrimerOrder(), o2 = new PrimerOrder();
        o.setVendor(v);
        v.getPrimerOrders().add(save(o));
        save(o2);
        // Both sides are filled so the in-memory sets agree with what the flush writes.
        for (Primer x : new Primer[] {p, q}) {
            x.getPrimerOrders().addAll(Arrays.asList(o, o2));
            o.getPrimers().add(x);
            o2.getPrimers().add(x);
        }
        s().flush();
        new VendorDAO().delete(v); // commits
        // A new transaction is needed because VendorDAO.delete committed the last one.
        s().beginTransaction();
        // The order and the image survive with their vendor key cleared.
        assertNull(((PrimerOrder) s().get(PrimerOrder.class, o.getId())).getVendor());
        assertNull(((JGoImage) s().get(JGoImage.class, img.getId())).getVendor());
        new PrimerDAO().delete((Primer) s().get(Primer.class, p.getId())); // commits
        s().beginTransaction();
        // Deleting p left only q among o's primers.
        same(Arrays.asList(q.getId()), Arrays.asList(((PrimerOrder) s().get(PrimerOrder.class, o.getId())).getPrimers().iterator().next().getId()));
        new PrimerOrderDAO().delete((PrimerOrder) s().get(PrimerOrder.class, o.getId())); // commits
        s().beginTransaction();
        // q keeps o2 after o is deleted, and the vendor row is gone.
        assertEquals(1, ((Primer) s().get(Primer.class, q.getId())).getPrimerOrders().size());
        assertNull(s().get(Vendor.class, v.getId()));
    }
}
