/*
 * Queries primers by name, genbankId, designer, creation date, grade or containing library, and
 * deletes a primer after unlinking it from its orders, all on the thread's current Hibernate
 * session. The finders run in the caller's transaction, while delete begins and commits its own.
 * The two library lookups select primer ids through the primerLibs join and then load each primer
 * with session.get.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Primer;
import com.brirador.npnc2.pojo.PrimerGrade;
import com.brirador.npnc2.pojo.PrimerLib;
import com.brirador.npnc2.pojo.PrimerOrder;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**开发者已经创建的引物存储库的数据类
 *
 */
public class PrimerDAO extends GenericDAO<Primer, Serializable> {
    public List<Primer> findByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        // Exact match on name; several primers can share a name, and none gives an empty list.
        List<Primer> primers = session
                .createQuery("from Primer p where p.name = :name")
                .setString("name", name)
                .list();

        return primers;
    }

    public List<Primer> findByGenbankId(String genbankId) {
        Session session = HibernateUtil.getCurrentSession();
        // Exact match on genbankId, returning every primer that carries it.
        List<Primer> primers = session
                .createQuery("from Primer p where p.genbankId = :genbankId")
                .setString("genbankId", genbankId)
                .list();
        return primers;
    }

    public List<Primer> findByDesigner(String designer) {
        Session session = HibernateUtil.getCurrentSession();
        // Exact match on the designer string; all of that designer's primers are returned.
        List<Primer> primers = session
                .createQuery("from Primer p where p.designer = :designer")
                .setString("designer", designer)
                .list();
        return primers;
    }

    public List<Primer> findByCreateDate(Date createDate) {
        Session session = HibernateUtil.getCurrentSession();
        Query q = session
                .createQuery("from  Primer p where p.createDate = ?");
        // Positional parameter 0 is bound with setDate, which binds the argument as a date-only
        // value.
        q.setDate(0, createDate);
        List<Primer> primers = q.list();
        return primers;
    }

    public List<Primer> findByPrimerGrade(PrimerGrade grade) {
        Session session = HibernateUtil.getCurrentSession();
        List<Primer> primers = session
                .createQuery("from Primer p where p.grade = " + grade.ordinal())
                .list();
        return primers;
    }
    /**根据引物库找，引物库内所有引物
     */
    public List<Primer> findByPrimerLib(PrimerLib primerLib) {
        Session session = HibernateUtil.getCurrentSession();
        // The library id is concatenated into the query. Only ids are selected, and each primer is
        // then loaded with session.get in the order of the returned ids.
        String hql = "select p.id from Primer p join p.primerLibs pl where pl.id="+primerLib.getId();
        System.out.println("--PrimerDAO_findByPrimerLib_hql : \n"+hql);
        List<Long> ids = session.createQuery(hql).list();
        List<Primer> primers = new ArrayList<Primer>();
        for (long id : ids) {
            Primer p = (Primer) session.get(Primer.class, id);
            primers.add(p);
        }
        return primers;
    }
    /**根据引物库名字找，引物库内所有引物
     */
    public List<Primer> findByPrimerLibName(String primerLibName) {
        Session session = HibernateUtil.getCurrentSession();
        String hql = "select p.id from Primer p join p.primerLibs pl where pl.name like :primerLibName";
        System.out.println("--PrimerDAO_findByPrimerLibName_hql : \n"+hql);
        // The name is wrapped in % wildcards, so any library whose name contains the text matches;
        // "abc" matches "xabcy". The query has no distinct, so a primer in two matching libraries
        // has its id returned twice and appears twice in the list.
        List<Long> ids = session.createQuery(hql).setString("primerLibName", "%"+primerLibName+"%").list();
        List<Primer> primers = new ArrayList<Primer>();
        for (long id : ids) {
            Primer p = (Primer) session.get(Primer.class, id);
            primers.add(p);
        }
        return primers;
    }
    @Override
    public void delete(Primer primer) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        // Before the delete, the primer is removed from each order's primer set and its own order
        // set is cleared, so neither side of the many-to-many link still references it.
        for(PrimerOrder primerOrder:primer.getPrimerOrders()){
            primerOrder.getPrimers().remove(primer);
        }
        primer.setPrimerOrders(null);
        session.delete(primer);
        session.getTransaction().commit();
    }
}
