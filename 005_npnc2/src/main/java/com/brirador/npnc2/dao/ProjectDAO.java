/*
 * Looks up Project entities through the session that HibernateUtil.getCurrentSession returns, so
 * each method runs inside whatever session and transaction the caller already has open. The
 * molecule searches first query only project ids, then load each project with session.get, keeping
 * the order in which the ids were found.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.Molecule;
import com.brirador.npnc2.pojo.Project;
import com.brirador.npnc2.util.HibernateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class ProjectDAO extends GenericDAO<Project, Serializable> {

	/**
	 * Exact name match with the name bound as a parameter; the list may hold several projects or
	 * none.
	 */
	public List<Project> findByName(String name) {
		Session session = HibernateUtil.getCurrentSession();
		List<Project> projects = session.createQuery("from Project p where p.name = :name").setParameter("name", name).list();
		return projects;
	}
	
	public List<Project> findByMolecule(Molecule molecule) {
		Session session = HibernateUtil.getCurrentSession();
		// The molecule id is written into the query text rather than bound, and the println below
		// echoes that text to standard output on every call.
		String hql = "select p.id from Project p join p.molecules m where m.id=" + molecule.getId();
		System.out.println("--ProjectDAO_findByMolecule_hql : \n" + hql);
		List<Long> ids = session.createQuery(hql).list();
		List<Project> projects = new ArrayList<Project>();
		// One session.get per id; a project already in the session comes back without another
		// query.
		for(long id : ids) {
			Project p = (Project)session.get(Project.class, id);
			projects.add(p);
		}
		return projects;
	}
	
	
	public List<Project> findByMoleculeName(String molName) {
		Session session = HibernateUtil.getCurrentSession();
		
		String hql = "select p.id from Project p join p.molecules m where m.name like :name";
		// Wrapping the name in % makes this a substring match, so any % or _ inside molName also
		// acts as a wildcard, and a null molName becomes the literal text null.
		List<Long> ids = session.createQuery(hql).setParameter("name", "%" + molName + "%").list();
		
		// This second query finds projects that reach the molecule only through one of their
		// views; its ids are appended after the direct matches.
		String hql2 = "select p.id from Project p join p.views v join v.molecules m where m.name like :name";
		ids.addAll(session.createQuery(hql2).setParameter("name", "%" + molName + "%").list());

		List<Long> newIds = new ArrayList<Long>();
		// Drops repeats while keeping first-seen order, so a project matched both directly and
		// through a view, or through several molecules, appears once; contains makes this
		// quadratic in the number of matches.
		for(long id : ids) {
			if(!newIds.contains(id)) {
				newIds.add(id);
			}
		}
		
		List<Project> projects = new ArrayList<Project>();
		for(long id : newIds) {
			Project p = (Project)session.get(Project.class, id);
			projects.add(p);
		}
		return projects;
	}

}
