package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Affiliation;

import java.io.Serializable;

/**
 * 适配体所属范围的数据类
 */
public class AffilicationDAO extends GenericDAO<Affiliation,Serializable> {
}
