/*
 * Maps a vendor with its contact fields and two sets that point back to it: images and primer
 * orders. Both sets are inverse, so the vendor key lives on each image and order row, and linking
 * needs setVendor on that row. DaoTest deletes a vendor that holds both and expects the image and
 * the order to stay, with their vendor cleared.
 */
package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * A vendor of primers and images.
 */
@Entity
public class Vendor {

    /**
     * Zero until saved; DaoTest reads it after the vendor is deleted to confirm the row is gone.
     */
    private long id;
    /**
     * Filled on load from rows whose vendor key points here; adding to it without setting
     * JGoImage.vendor stores nothing.
     */
    private Set<JGoImage> images = new HashSet<JGoImage>();
    private Set<PrimerOrder> primerOrders = new HashSet<PrimerOrder>();
    private String name;
    /**
     * Address, city, region, postal code and country are free-text strings with no checks here.
     */
    private String address;
    private String city;
    private String stateProvince;
    private String zip;
    private String note;
    private String contry;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Inverse side: JGoImage.vendor holds the key.
     */
    @OneToMany(mappedBy = "vendor")
    public Set<JGoImage> getImages() {
        return images;
    }

    public void setImages(Set<JGoImage> images) {
        this.images = images;
    }

    /**
     * Inverse side: PrimerOrder.vendor holds the key.
     */
    @OneToMany(mappedBy = "vendor")
    public Set<PrimerOrder> getPrimerOrders() {
        return primerOrders;
    }

    public void setPrimerOrders(Set<PrimerOrder> primerOrders) {
        this.primerOrders = primerOrders;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateProvince() {
        return stateProvince;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getContry() {
        return contry;
    }

    public void setContry(String contry) {
        this.contry = contry;
    }
}
