/*
 * Deletes Enzyme entities in a transaction of their own on the current Hibernate session, rolling
 * back and rethrowing on any RuntimeException. All other operations are inherited from GenericDAO.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Enzyme;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;

import org.hibernate.Session;

/**开发者已经创建的酶物质存储库的数据类
 *
 */
public class EnzymeDAO extends GenericDAO<Enzyme, Serializable> {

    @Override
    public void delete(Enzyme enzyme) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        try {
            session.delete(enzyme);
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            session.getTransaction().rollback();
            throw e;
        }
    }
}
