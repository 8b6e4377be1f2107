/*
 * Persists an image shape that extends JGoObject with image bytes in a nullable Blob column and an
 * optional vendor, whose foreign key lives in this row.
 */
package com.brirador.npnc2.pojo;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

@Entity
public class JGoImage extends JGoObject {

	private byte[] image;
	private Vendor vendor;
	
	@Lob
	@Basic(fetch=FetchType.LAZY)
	@Column(name = "image", columnDefinition = "Blob", nullable = true, length = 32 * 1024 * 1024)
	public byte[] getImage() {
		return image;
	}
	public void setImage(byte[] image) {
		this.image = image;
	}

	/**
	 * VendorDAO.delete sets this to null on every image of a vendor before deleting that vendor.
	 */
	@ManyToOne
	public Vendor getVendor() {
		return vendor;
	}
	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}
}
