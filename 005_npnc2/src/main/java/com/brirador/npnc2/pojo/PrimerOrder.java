/*
 * Maps one primer order: its vendor, its grade, its concentration, free-text terms, and the
 * primers it covers. The vendor key sits on this row, but the primer links are written only from
 * Primer.primerOrders, so DaoTest links an order by adding it to a primer's set. Deleting the
 * vendor leaves the order with a null vendor, and deleting the order leaves its primers in place.
 */
package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

/**
 * An order of primers from a vendor.
 */
@Entity
public class PrimerOrder {

    private long id;
    private Set<Primer> primers = new HashSet<Primer>();
    private Vendor vendor;
    /**
     * Ordinal storage ties each row to the enum's declaration order, so moving or inserting a
     * PrimerGrade constant changes what stored rows mean.
     */
    private PrimerGrade grade;
    /**
     * A primitive double, so an unset order stores 0.0 rather than null. DaoTest's range finder
     * treats both bounds as inclusive: 0.5 falls in 0.5 to 1.0, and 2.0 falls in 1.0 to 2.0.
     */
    private double concentration;
    private String type;
    private String amount;
    private String turnAround;
    private String carrier;
    private String note;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Inverse side of Primer.primerOrders, which stores the link.
     */
    @ManyToMany(mappedBy = "primerOrders")
    public Set<Primer> getPrimers() {
        return primers;
    }

    public void setPrimers(Set<Primer> primers) {
        this.primers = primers;
    }

    /**
     * This side holds the vendor key, which VendorDAO.delete clears.
     */
    @ManyToOne
    public Vendor getVendor() {
        return vendor;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    /**
     * Stored by ordinal like Primer.grade, as PrimerOrderDAO.findByPrimerGrade compares it.
     */
    @Enumerated(EnumType.ORDINAL)
    public PrimerGrade getGrade() {
        return grade;
    }

    public void setGrade(PrimerGrade grade) {
        this.grade = grade;
    }

    public double getConcentration() {
        return concentration;
    }

    public void setConcentration(double concentration) {
        this.concentration = concentration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTurnAround() {
        return turnAround;
    }

    public void setTurnAround(String turnAround) {
        this.turnAround = turnAround;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
