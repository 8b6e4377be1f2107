/*
 * Declares the find, save, update, delete, batch-save and paging operations shared by the DAOs
 * here. It is generic over the entity type and a Serializable primary-key type, and GenericDAO
 * implements it.
 */
package com.brirador.npnc2.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**定义数据类基本方法
 *
 * @param <PK> 代表主键的类型
 */
public interface IGenericDAO<Entity, PK extends Serializable> {
    Entity findByID(PK id);

    List<Entity> findAll();

    Entity save(Entity entity);

    void update(Entity entity);

    void delete(Entity entity);
    /** 保存set集合 */
    void saveSet(Set<Entity> entities);
    /** 保存list集合 */
    void saveList(List<Entity> entities);

    /**
     * first is the zero-based offset of the first row and count is the maximum number of rows
     * returned.
     */
    List<Entity> findByPage(int first, int count);
}
