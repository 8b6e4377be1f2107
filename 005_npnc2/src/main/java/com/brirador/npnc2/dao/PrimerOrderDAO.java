/*
 * Queries primer orders by contained primer, vendor, grade, concentration range or carrier, and
 * deletes an order after unlinking it from its primers, all on the thread's current Hibernate
 * session. The finders run in the caller's transaction, while delete begins and commits its own.
 * The primer and vendor lookups select order ids through a join and then load each order with
 * session.get.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Primer;
import com.brirador.npnc2.pojo.PrimerGrade;
import com.brirador.npnc2.pojo.PrimerOrder;
import com.brirador.npnc2.pojo.Vendor;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**引物订单的数据类
 *
 */
public class PrimerOrderDAO extends GenericDAO<PrimerOrder,Serializable> {
    public List<PrimerOrder> findByPrimer(Primer primer) {
        Session session = HibernateUtil.getCurrentSession();
        // The primer id is concatenated into the query, and every order whose primers include it
        // is returned. Each order is loaded by id in the order the ids come back.
        String hql = "select po.id from PrimerOrder po join po.primers p where p.id="+primer.getId();
        System.out.println("--PrimerOrderDAO_findByPrimer_hql : \n"+hql);
        List<Long> ids = session.createQuery(hql).list();
        List<PrimerOrder> primerOrders = new ArrayList<PrimerOrder>();
        for (long id : ids) {
            PrimerOrder primerOrder = (PrimerOrder) session.get(PrimerOrder.class, id);
            primerOrders.add(primerOrder);
        }
        return primerOrders;
    }

    public List<PrimerOrder> findByVendor(Vendor vendor) {
        Session session = HibernateUtil.getCurrentSession();
        // Joins each order to its vendor and keeps those whose vendor id equals the argument's id,
        // then loads the orders one by one with session.get.
        String hql = "select po.id from PrimerOrder po join po.vendor v where v.id="+vendor.getId();
        System.out.println("--PrimerOrderDAO_findByVendor_hql : \n"+hql);
        List<Long> ids = session.createQuery(hql).list();
        List<PrimerOrder> primerOrders = new ArrayList<PrimerOrder>();
        for (long id : ids) {
            PrimerOrder primerOrder = (PrimerOrder) session.get(PrimerOrder.class, id);
            primerOrders.add(primerOrder);
        }
        return primerOrders;
    }

    public List<PrimerOrder> findByPrimerGrade(PrimerGrade grade) {
        Session session = HibernateUtil.getCurrentSession();
        List<PrimerOrder> primerOrders = session
                .createQuery("from PrimerOrder po where po.grade = " + grade.ordinal())
                .list();
        return primerOrders;
    }

    public List<PrimerOrder> findByConcentration(double min, double max) {
        Session session = HibernateUtil.getCurrentSession();
        List<PrimerOrder> primerOrders = session
                .createQuery("from PrimerOrder po where po.concentration between "+min+" and "+max+"")
                .list();
        return primerOrders;
    }

    public List<PrimerOrder> findByCarrier(String carrier) {
        Session session = HibernateUtil.getCurrentSession();
        List<PrimerOrder> primerOrders = session
                .createQuery("from PrimerOrder po where po.carrier = :carrier")
                .setString("carrier", carrier)
                .list();
        return primerOrders;
    }
    @Override
    public void delete(PrimerOrder primerOrder) {
        Session session = HibernateUtil.getCurrentSession();
        session.beginTransaction();
        // This is the reverse of PrimerDAO.delete: the order is removed from each primer's order
        // set, then its own primer set is cleared before the delete, so no primer still references
        // it.
        for(Primer primer:primerOrder.getPrimers()){
            primer.getPrimerOrders().remove(primerOrder);
        }
        primerOrder.setPrimers(null);
        session.delete(primerOrder);
        session.getTransaction().commit();
    }
}
