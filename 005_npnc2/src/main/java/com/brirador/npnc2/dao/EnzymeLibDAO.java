/*
 * Manages enzyme libraries and fetches the Enzyme objects linked to them through the enzymeLibs
 * association, on the thread's current Hibernate session. Transaction handling differs by method.
 * delete and findAllEnzymeNames begin and commit their own transaction. deleteByName leaves the
 * commit to the caller, and the finders run in whatever transaction is open. findByName is shared
 * with deleteByName.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Enzyme;
import com.brirador.npnc2.pojo.EnzymeLib;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class EnzymeLibDAO extends GenericDAO<EnzymeLib, Serializable> {

    /**
     * 根据酶物质库，查找其中所有酶物质
     *
     * @param enzymeLib 酶库
     * @return 该酶库内的所有酶物质对象list
     */
    public List<Enzyme> findAllEnzymes(EnzymeLib enzymeLib) {
        Session session = HibernateUtil.getCurrentSession();
        // Only enzyme ids are selected for the concatenated library id. Each id is then loaded
        // with session.get, so the result follows the order in which the ids were returned.
        String hql = "select e.id from Enzyme e join e.enzymeLibs el where el.id=" + enzymeLib.getId();
        System.out.println("--EnzymeLibDAO_findAllEnzymes_hql : \n" + hql);
        List<Long> ids = session.createQuery(hql).list();
        List<Enzyme> enzymes = new ArrayList<>();
        for (long id : ids) {
            Enzyme e = (Enzyme) session.get(Enzyme.class, id);
            enzymes.add(e);
        }
        return enzymes;
    }

    @Override
    public void delete(EnzymeLib enzymeLib) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        // The enzymes collection is set to null before the delete, so the library is removed with
        // no members attached.
        enzymeLib.setEnzymes(null);
        session.delete(enzymeLib);
        session.getTransaction().commit();
    }

    public List<String> findAllEnzymeNames() {
        Session session = HibernateUtil.getCurrentSession();
        // This name lookup wraps its query in its own transaction and commits it before returning
        // the names.
        Transaction ta = session.beginTransaction();
        String hql = "select el.name from EnzymeLib el";
        List<String> names = session.createQuery(hql).list();
        ta.commit();
        return names;
    }

    public EnzymeLib findByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        String hql = "Select el from EnzymeLib el where el.name=:name";
        // Takes the first match from the full list instead of calling uniqueResult. Duplicate
        // names therefore return one library rather than throwing, and no match returns null.
        List<EnzymeLib> els = session.createQuery(hql).setString("name", name).list();
        if (els != null && els.size() > 0) return els.get(0);
        else return null;
    }

    public void deleteByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        EnzymeLib ml = findByName(name);
        if (ml == null) {
            return;
        }
        // Deletes the library as found, without clearing its enzyme set and without beginning a
        // transaction, so the delete is flushed when the caller commits.
        session.delete(ml);
    }
}
