/*
 * Finds motifs by name and deletes a motif in its own transaction on the thread's current
 * Hibernate session. Other operations come from GenericDAO.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Motif;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;

/**物质存储库的数据类
 *
 */
public class MotifDAO extends GenericDAO<Motif, Serializable> {
    public List<Motif> findByName(String name) {
        Session session = HibernateUtil.getCurrentSession();
        // Names are not treated as unique: every motif with exactly that name is returned, or an
        // empty list if none has it.
        List<Motif> motifs = session
                .createQuery("from Motif m where m.name = :name")
                .setString("name", name)
                .list();

        return motifs;
    }
    @Override
    public void delete(Motif motif) {
        Session session = HibernateUtil.getCurrentSession();
        // The delete is committed here rather than being left to a transaction opened by the
        // caller.
        session.beginTransaction();
        session.delete(motif);
        session.getTransaction().commit();
    }
}
