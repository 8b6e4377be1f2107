/*
 * Manages motif libraries and the Motif objects linked to them through the motifLibs association,
 * on the thread's current Hibernate session. findAllMotifs loads a library's motifs id by id.
 * delete begins and commits its own transaction. deleteByName calls findByName, empties the
 * library's motif set and schedules the delete for the caller's transaction to commit.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Motif;
import com.brirador.npnc2.pojo.MotifLib;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

/**已创建的物质库存储数据类
 *增删查改。
 * 物质：Motif
 * @see MotifLib
 */
public class MotifLibDAO extends GenericDAO<MotifLib,Serializable> {

    /**
     * 获取该物质库内的所有物质对象list
     * @param motifLib 物质库
     * @return 该物质库内的所有物质对象list
     */
    public List<Motif> findAllMotifs(MotifLib motifLib) {
        Session session = HibernateUtil.getCurrentSession();
        // The library id is concatenated into the query, which returns only motif ids. Each id is
        // then loaded with session.get, so a library of five motifs costs one query and five gets.
        String hql = "select m.id from Motif m join m.motifLibs ml where ml.id="+motifLib.getId();
        System.out.println("--MotifLibDAO_findAllMotifs_hql : \n"+hql);
        List<Long> ids = session.createQuery(hql).list();
        List<Motif> motifs = new ArrayList<Motif>();
        for (long id : ids) {
            Motif m = (Motif) session.get(Motif.class, id);
            motifs.add(m);
        }
        return motifs;
    }
    @Override
    public void delete(MotifLib motifLib) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        // The motif collection is set to null first, so the library is deleted with no members
        // attached.
        motifLib.setMotifs(null);
        session.delete(motifLib);
        session.getTransaction().commit();
    }
    public List<String> findMotifNames() {
        Session session = HibernateUtil.getCurrentSession();
        // Returns the name of every MotifLib row, or an empty list when there are none.
        String hql = "select m.name from MotifLib m";
        List<String> names = session
                .createQuery(hql)
                .list();
        return names;
    }
    /**按照名字找到物质库
     */
    public MotifLib findByName(String name){
        Session session = HibernateUtil.getCurrentSession();
        String hql = "select m from MotifLib m where m.name=:name";
        // uniqueResult returns null for an unknown name and throws when two libraries share it.
        MotifLib ml = (MotifLib) session.createQuery(hql).setString("name", name).uniqueResult();
        return ml;
    }
    public void deleteByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        MotifLib ml = findByName(name);
        // An unknown name is a no-op.
        if(ml==null){return;}
        Set<Motif> ms = ml.getMotifs();
        // 遍历副本，避免在迭代时修改集合
        for(Motif m:new ArrayList<Motif>(ms)){
            // Each motif is removed from the library's own set before the delete. No transaction
            // is begun here, so the caller's commit flushes the change.
            ml.getMotifs().remove(m);
        }
        session.delete(ml);
    }
}
