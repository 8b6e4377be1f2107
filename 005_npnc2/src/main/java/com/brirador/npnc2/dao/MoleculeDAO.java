package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Molecule;

import java.io.Serializable;

/**核酸设计所用的基础分子对象数据类
 */
public class MoleculeDAO extends GenericDAO<Molecule,Serializable> {

}
