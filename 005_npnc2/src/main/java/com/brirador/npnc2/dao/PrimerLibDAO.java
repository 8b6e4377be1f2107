/*
 * Manages primer libraries and the Primer objects linked to them through the primerLibs
 * association, on the thread's current Hibernate session. findAllPrimers loads members id by id.
 * delete begins and commits its own transaction. deleteByName calls findByName, empties the
 * library's primer set and leaves the commit to the caller.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Primer;
import com.brirador.npnc2.pojo.PrimerLib;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

/**已创建的引物库存储数据类
 *
 */
public class PrimerLibDAO extends GenericDAO<PrimerLib,Serializable> {
    public List<Primer> findAllPrimers(PrimerLib primerLib) {
        Session session = HibernateUtil.getCurrentSession();
        // The library id is concatenated into the query, which selects only primer ids. Each id is
        // loaded with session.get, so the list follows the order of the returned ids and costs one
        // get per primer.
        String hql = "select p.id from Primer p join p.primerLibs pl where pl.id="+primerLib.getId();
        System.out.println("--PrimerLibDAO_findAllPrimers_hql : \n"+hql);
        List<Long> ids = session.createQuery(hql).list();
        List<Primer> primers = new ArrayList<Primer>();
        for (long id : ids) {
            Primer p = (Primer) session.get(Primer.class, id);
            primers.add(p);
        }
        return primers;
    }
    @Override
    public void delete(PrimerLib primerLib) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        // The primer collection is set to null before the delete, so the library goes with no
        // members attached.
        primerLib.setPrimers(null);
        session.delete(primerLib);
        session.getTransaction().commit();
    }
    public List<String> findAllPrimerLibName() {
        Session session = HibernateUtil.getCurrentSession();
        // Returns one name per PrimerLib row, or an empty list when none exist.
        String hql = "select pl.name from PrimerLib pl";
        List<String> names = session
                .createQuery(hql)
                .list();

        return names;
    }
    /**按照名字找到引物库
     */
    public PrimerLib findByName(String name){
        Session session = HibernateUtil.getCurrentSession();
        String hql = "select pl from PrimerLib pl where pl.name=:name";
        // uniqueResult yields null when no library has the name and throws if two do.
        PrimerLib pl = (PrimerLib) session.createQuery(hql).setString("name", name).uniqueResult();
        return pl;
    }
    public void deleteByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        PrimerLib ml = findByName(name);
        // An unknown name is a no-op.
        if(ml==null){return;}
        Set<Primer> ms = ml.getPrimers();
        // 遍历副本，避免在迭代时修改集合
        for(Primer m:new ArrayList<Primer>(ms)){
            // Each primer is removed from the library's set before deletion. No transaction is
            // begun here, so the change is flushed when the caller commits.
            ml.getPrimers().remove(m);
        }
        session.delete(ml);
    }
}
