/*
 * Base class for the DAOs here. It resolves the concrete entity class from the subclass's generic
 * superclass and runs find, paging, save, update and delete calls for that class on the thread's
 * current Hibernate session. Each method fetches the current session into a shared field before
 * using it. Single-entity save, update and delete open no transaction and rely on the caller's,
 * while saveSet and saveList begin one and commit it around the whole batch.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;

/**实现一般数据类
 * #Entity Pojo类型；
 * @param <PK> 主键类型
 */
public abstract class GenericDAO<Entity, PK extends Serializable> implements IGenericDAO<Entity, PK> {
    /**
     * Class object of the entity type, fixed at construction; findByID, findAll and findByPage all
     * query by it.
     */
    private Class<Entity> persistantClass;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public GenericDAO() {
        // Reads the first type argument of the direct superclass. For a declaration such as
        // MotifDAO extends GenericDAO<Motif, Serializable>, this yields Motif.class. A subclass of
        // such a DAO has a non-parameterized direct superclass, so the cast to ParameterizedType
        // would throw.
        this.persistantClass = (Class<Entity>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Holds the session from the most recent call; every method reassigns it before use.
     */
    private Session session;

    /**
     * 根据id找到相应Pojo
     */
    public Entity findByID(PK id) {
        session = HibernateUtil.getCurrentSession();

        // Returns null when no row has that id.
        return (Entity) session.get(persistantClass, id);
    }

    /**
     * 找到该类型所有Pojo对象
     */
    public List<Entity> findAll() {
        session = HibernateUtil.getCurrentSession();
        // The query names the fully qualified class, for example "from
        // com.brirador.npnc2.pojo.Motif", and returns every row of that type.
        Query query = session.createQuery("from " + persistantClass.getName());
        List<Entity> entitys = query.list();
        return entitys;
    }

    /**
     * 分页获得entity对象
     */
    public List<Entity> findByPage(int first, int count) {
        session = HibernateUtil.getCurrentSession();
        Criteria criteria = session.createCriteria(persistantClass);
        // Rows are sorted by the id property in descending order, so the highest ids come first.
        // Offset 20 with count 10 returns the 21st to 30th rows of that order.
        criteria.addOrder(Order.desc("id"));
        criteria.setMaxResults(count);
        criteria.setFirstResult(first);
        List<Entity> list = criteria.list();
        return list;
    }

    public void delete(Entity entity) {
        session = HibernateUtil.getCurrentSession();
        session.delete(entity);
    }

    public Entity save(Entity entity) {
        session = HibernateUtil.getCurrentSession();
        session.save(entity);
        return entity;
    }

    public void update(Entity entity) {
        session = HibernateUtil.getCurrentSession();
        session.update(entity);
    }

    /**
     * saving a Set as database records
     */
    public void saveSet(Set<Entity> entities) {
        session = HibernateUtil.getCurrentSession();
        // One transaction covers the whole set, so all the saves commit together; an empty set
        // just begins and commits an empty transaction.
        Transaction t = session.beginTransaction();
        for (Entity entity : entities) {
            session.save(entity);
        }
        t.commit();
    }

    /**
     * saving a List as database records
     */
    public void saveList(List<Entity> entities) {
        session = HibernateUtil.getCurrentSession();
        // Behaves like saveSet, with the entities saved in list order under a single commit.
        Transaction t = session.beginTransaction();
        for (Entity entity : entities) {
            session.save(entity);
        }
        t.commit();
    }
}
