/*
 * Looks up codon usage rows by table name. The generic CRUD methods come from GenericDAO, keyed by
 * Integer.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.CondonUsageTable;
import com.brirador.npnc2.util.HibernateUtil;

import java.util.List;

import org.hibernate.Session;

/**生物体密码子使用频率的数据访问类
 */
public class CondonUsageTableDAO extends GenericDAO<CondonUsageTable,Integer> {
    public List<CondonUsageTable> findByTableName(String tableName) {
        Session session = HibernateUtil.getCurrentSession();
        // Every row whose tableName equals the argument is returned, so one named table comes back
        // as a list of its rows; an unmatched name yields an empty list.
        List<CondonUsageTable> condonUsageTable = session
                .createQuery("from CondonUsageTable c where c.tableName = :tableName")
                .setString("tableName", tableName)
                .list();

        return condonUsageTable;
    }
}
