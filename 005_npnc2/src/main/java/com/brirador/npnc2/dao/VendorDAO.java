/*
 * Deletes a vendor in its own transaction on the current session after cutting the links that its
 * images and primer orders hold, so no row still points at the deleted vendor.
 */
package com.brirador.npnc2.dao;

import com.brirador.npnc2.pojo.JGoImage;
import com.brirador.npnc2.pojo.PrimerOrder;
import com.brirador.npnc2.pojo.Vendor;
import com.brirador.npnc2.util.HibernateUtil;

import java.util.Set;

import org.hibernate.Session;

public class VendorDAO extends GenericDAO<Vendor, Long>{

	@Override
	public void delete(Vendor vendor) {
		Session s= HibernateUtil.getCurrentSession();
		s.beginTransaction();

		Set<JGoImage> images=vendor.getImages();
		// Nulling the vendor on each image clears the foreign key that JGoImage owns; it is
		// written when the commit flushes.
		for(JGoImage image: images){
			image.setVendor(null);
		}
		vendor.setImages(null);

		Set<PrimerOrder> primerOrders=vendor.getPrimerOrders();
		for(PrimerOrder primerOrder: primerOrders){
			primerOrder.setVendor(null);
		}
		vendor.setPrimerOrders(null);

		s.delete(vendor);
		s.getTransaction().commit();
	}
}
