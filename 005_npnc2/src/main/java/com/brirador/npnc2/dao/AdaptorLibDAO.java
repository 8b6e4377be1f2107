/*
 * Stores and queries adaptor libraries and the Adaptor objects linked to them through the
 * adaptorLibs association, all on the thread's current Hibernate session. The lookups run in
 * whatever transaction the caller has open. delete begins, commits and on failure rolls back its
 * own transaction. deleteByName first calls findByName, then empties the library's adaptor set and
 * schedules the delete, leaving the commit to the caller.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Adaptor;
import com.brirador.npnc2.pojo.AdaptorLib;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

/**已创建的适配体库存储数据类
 *适配体：Adaptor对象。
 */
public class AdaptorLibDAO extends GenericDAO<AdaptorLib,Serializable> {
    /**获取该适配体库内的所有适配体对象list
     * @param adaptorLib 适配体库
     * @return 该适配体库内的所有适配体对象list
     */
    public List<Adaptor> findAllAdaptors(AdaptorLib adaptorLib) {
        Session session = HibernateUtil.getCurrentSession();
        // The library id is concatenated into the query, which selects only adaptor ids. Each id
        // is then loaded with session.get, so a library with three adaptors costs one query plus
        // three gets, and the list keeps the order in which the ids came back.
        String hql = "select a.id from Adaptor a join a.adaptorLibs al where al.id="+adaptorLib.getId();
        System.out.println("--AdaptorLibDAO_findAllAdaptors_hql : \n"+hql);
        List<Long> ids = session.createQuery(hql).list();
        List<Adaptor> adaptors = new ArrayList<Adaptor>();
        for (long id : ids) {
            Adaptor a = (Adaptor) session.get(Adaptor.class, id);
            adaptors.add(a);
        }
        return adaptors;
    }
    @Override
    public void delete(AdaptorLib adaptorLib) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        try {
            // The adaptors collection is set to null first, so the library is deleted with no
            // members attached to it.
            adaptorLib.setAdaptors(null);
            session.delete(adaptorLib);
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            session.getTransaction().rollback();
            throw e;
        }
    }
    public List<String> findAllAdaptorNames() {
        Session session = HibernateUtil.getCurrentSession();
        String hql = "select al.name from AdaptorLib al";
        // Returns one name per AdaptorLib row, or an empty list when there are no libraries.
        List<String> names = session.createQuery(hql).list();

        return names;
    }
    /**按照名字找到适配体库
     */
    public AdaptorLib findByName(String name){
        Session session = HibernateUtil.getCurrentSession();
        String hql = "select al from AdaptorLib al where al.name=:name";
        // uniqueResult gives null when no library has the name and throws when more than one does,
        // so names are expected to be unique.
        AdaptorLib al = (AdaptorLib) session.createQuery(hql).setString("name", name).uniqueResult();
        return al;
    }
    public void deleteByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        AdaptorLib ml = findByName(name);
        if(ml==null){return;}
        Set<Adaptor> ms = ml.getAdaptors();
        // 遍历副本，避免在迭代时修改集合
        for(Adaptor m:new ArrayList<Adaptor>(ms)){
            // Each adaptor is removed from the library's own set, leaving it empty before the
            // delete. No transaction is begun here, so the delete reaches the database only when
            // the caller's transaction commits.
            ml.getAdaptors().remove(m);
        }
        session.delete(ml);
    }
}
