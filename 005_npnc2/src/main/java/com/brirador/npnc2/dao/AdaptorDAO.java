/*
 * Deletes Adaptor entities on the thread's current Hibernate session inside a transaction it
 * begins and commits itself. Every other persistence operation is inherited from GenericDAO with
 * Adaptor as the entity type.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Adaptor;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * 开发者已经创建的适配体存储库的数据类
 */
public class AdaptorDAO extends GenericDAO<Adaptor, Serializable> {

    @Override
    public void delete(Adaptor adaptor) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        // If the delete or the commit throws a RuntimeException, the transaction is rolled back
        // and the same exception is rethrown, so the caller still sees the failure.
        try {
            session.delete(adaptor);
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            session.getTransaction().rollback();
            throw e;
        }
    }
}
