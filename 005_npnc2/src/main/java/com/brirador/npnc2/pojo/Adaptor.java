/*
 * Maps an adaptor record with JPA; it is held in the many-to-many link sets of adaptor libraries.
 * Because @Id sits on a getter, the provider reads and writes every column through the getters and
 * setters, so renaming a getter renames its column. No equals or hashCode is overridden, so
 * library sets compare adaptors by object identity.
 */
package com.brirador.npnc2.pojo;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An adaptor, kept in adaptor libraries.
 */
@Entity
public class Adaptor {

    /**
     * Stays 0 until the provider assigns a generated value on save; the tests read it only after
     * saving.
     */
    private long id;
    /**
     * Starts as an empty set so callers can add to it without a null check. Changes made only here
     * are not written.
     */
    private Set<AdaptorLib> adaptorLibs = new HashSet<AdaptorLib>();
    private String name;
    private String creator;
    private String note;
    private String reference;
    private Date createDate;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Inverse side of AdaptorLib.adaptors, which stores the link.
     */
    @ManyToMany(mappedBy = "adaptors")
    public Set<AdaptorLib> getAdaptorLibs() {
        return adaptorLibs;
    }

    public void setAdaptorLibs(Set<AdaptorLib> adaptorLibs) {
        this.adaptorLibs = adaptorLibs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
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
     * DATE keeps only the day, so any time of day set here is gone once the row is reloaded.
     */
    @Temporal(TemporalType.DATE)
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
