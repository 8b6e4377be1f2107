/*
 * Deletes PrimerSet entities in a transaction that it begins and commits itself, on the thread's
 * current Hibernate session. The other operations come from GenericDAO.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.PrimerSet;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;

import org.hibernate.Session;

public class PrimerSetDAO extends GenericDAO<PrimerSet, Serializable> {
    @Override
    public void delete(PrimerSet primerSet) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        session.delete(primerSet);
        session.getTransaction().commit();
    }
}
