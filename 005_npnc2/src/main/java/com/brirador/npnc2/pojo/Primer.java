/*
 * Maps a primer record to a JPA entity whose mapping is read from the getters, starting with the
 * generated id on getId. Besides its plain fields it links to PrimerOrder rows through a
 * many-to-many owned here, and to PrimerLib rows through the inverse side, so changing only
 * primerLibs writes no link. Both sets start empty, and each setter stores the object it is given
 * in place of the current one.
 */
package com.brirador.npnc2.pojo;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * @description Primer表示引物分子
 * @Class Primer.java
 */
@Entity
public class Primer {

    /**
     * A primitive long, so an unsaved primer reads 0 until the provider assigns an id under the
     * AUTO strategy.
     */
    private long id;
    /**
     * Filled through getPrimerOrders().add(...) or replaced by setPrimerOrders; as a HashSet, its
     * membership relies on PrimerOrder's equals and hashCode.
     */
    private Set<PrimerOrder> primerOrders = new HashSet<PrimerOrder>();
    private Set<PrimerLib> primerLibs = new HashSet<PrimerLib>();
    private String name;//名称
    private String genbankId;
    private String designer;
    private Date createDate;
    private boolean upperPrimer;//是否是上游引物（5‘--3’方向）
    private double OD260;
    private PrimerGrade grade;//引物纯化级别
    private String sequence;//序列
    private String note;//备注
    private String reference;//参考文献
    private String MW;
    private String menu;//指令
    private String menuURL;//指令URL
    private double concentration;
    private String concentration_spec;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The owning side: the provider writes join-table rows from this set, so adding a PrimerOrder
     * here is what links the two.
     */
    @ManyToMany
    public Set<PrimerOrder> getPrimerOrders() {
        return primerOrders;
    }

    public void setPrimerOrders(Set<PrimerOrder> primerOrders) {
        this.primerOrders = primerOrders;
    }

    /**
     * Inverse side of PrimerLib.primers, which stores the link.
     */
    @ManyToMany(mappedBy = "primers")
    public Set<PrimerLib> getPrimerLibs() {
        return primerLibs;
    }

    public void setPrimerLibs(Set<PrimerLib> primerLibs) {
        this.primerLibs = primerLibs;
    }

    /**
     * Stored as the constant's position in PrimerGrade (PAGE is 0, others is 4), so reordering or
     * inserting constants there changes the meaning of rows already saved; a null grade is stored
     * as null.
     */
    @Enumerated(EnumType.ORDINAL)
    public PrimerGrade getGrade() {
        return grade;
    }

    public void setGrade(PrimerGrade grade) {
        this.grade = grade;
    }

    public String getMW() {
        return MW;
    }

    public void setMW(String MW) {
        this.MW = MW;
    }

    public double getOD260() {
        return OD260;
    }

    public void setOD260(double OD260) {
        this.OD260 = OD260;
    }

    public double getConcentration() {
        return concentration;
    }

    public void setConcentration(double concentration) {
        this.concentration = concentration;
    }

    public String getConcentration_spec() {
        return concentration_spec;
    }

    public void setConcentration_spec(String concentration_spec) {
        this.concentration_spec = concentration_spec;
    }

    /**
     * TemporalType.DATE keeps only the calendar date, so any time of day set on createDate is lost
     * after a save and reload.
     */
    @Temporal(value = TemporalType.DATE)
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public String getGenbankId() {
        return genbankId;
    }

    public void setGenbankId(String genbankId) {
        this.genbankId = genbankId;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getMenuURL() {
        return menuURL;
    }

    public void setMenuURL(String menuURL) {
        this.menuURL = menuURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUpperPrimer() {
        return upperPrimer;
    }

    public void setUpperPrimer(boolean upperPrimer) {
        this.upperPrimer = upperPrimer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Mapped to column primer_sequence instead of the default name derived from the property.
     */
    @Column(name = "primer_sequence")
    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
