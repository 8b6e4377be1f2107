/*
 * View data access using only what GenericDAO provides, with Serializable keys.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.View;

import java.io.Serializable;

public class ViewDAO extends GenericDAO<View, Serializable> {
}
