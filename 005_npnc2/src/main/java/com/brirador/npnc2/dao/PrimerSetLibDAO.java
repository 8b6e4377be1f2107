/*
 * Manages primer-set libraries and the PrimerSet objects linked to them through the primerSetLibs
 * association, on the thread's current Hibernate session. findAllPrimerSets loads members id by
 * id. delete begins and commits its own transaction. deleteByName calls findByName, empties the
 * library's set and leaves the commit to the caller.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.PrimerSet;
import com.brirador.npnc2.pojo.PrimerSetLib;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

public class PrimerSetLibDAO extends GenericDAO<PrimerSetLib, Serializable> {

    public List<PrimerSet> findAllPrimerSets(PrimerSetLib primerSetLib) {
        Session session = HibernateUtil.getCurrentSession();
        // The library id is concatenated into the query, which returns only primer-set ids. Each
        // id is then loaded with session.get, one get per member, in the order of the returned
        // ids.
        String hql = "select ps.id from PrimerSet ps join ps.primerSetLibs psl where psl.id=" + primerSetLib.getId();
        System.out.println("--PrimerSetLibDAO_findAllPrimerSets_hql : \n" + hql);
        List<Long> ids = session.createQuery(hql).list();
        List<PrimerSet> primerSets = new ArrayList<>();
        for (long id : ids) {
            PrimerSet ps = (PrimerSet) session.get(PrimerSet.class, id);
            primerSets.add(ps);
        }
        return primerSets;
    }

    @Override
    public void delete(PrimerSetLib primerSetLib) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        // The primer-set collection is set to null first, so the library is deleted with no
        // members attached.
        primerSetLib.setPrimerSets(null);
        session.delete(primerSetLib);
        session.getTransaction().commit();
    }

    public List<String> findAllNames() {
        Session session = HibernateUtil.getCurrentSession();
        String hql = "select pl.name from PrimerSetLib pl";
        // Returns the name of every PrimerSetLib row, or an empty list when there are none.
        List<String> names = session.createQuery(hql).list();

        return names;
    }

    public PrimerSetLib findByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        String hql = "select pl from PrimerSetLib pl where pl.name=:name";
        // uniqueResult returns null for an unknown name and throws a non-unique-result exception
        // when two libraries share the name.
        PrimerSetLib pl = (PrimerSetLib) session.createQuery(hql).setString("name", name).uniqueResult();
        return pl;
    }

    public void deleteByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        PrimerSetLib ml = findByName(name);
        // An unknown name returns without doing anything.
        if (ml == null) {
            return;
        }
        Set<PrimerSet> ms = ml.getPrimerSets();
        // 遍历副本，避免在迭代时修改集合
        for (PrimerSet m : new ArrayList<PrimerSet>(ms)) {
            // Each primer set is removed from the library's own collection before deletion. No
            // transaction is begun here, so the delete is flushed when the caller's transaction
            // commits.
            ml.getPrimerSets().remove(m);
        }
        session.delete(ml);
    }
}
