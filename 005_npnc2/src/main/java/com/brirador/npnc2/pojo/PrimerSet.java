/*
 * Maps a primer pair: an upper and a lower primer, each kept as a name and a sequence string, plus
 * a note. It joins many-to-many to primer set libraries, and only PrimerSetLib.primerSets writes
 * that join table, so a pair enters a library through the library's set. Deleting a library by
 * name clears the links and keeps the pair, as DaoTest checks.
 */
package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * A pair of upper and lower primers, kept in primer set libraries.
 */
@Entity
public class PrimerSet {

    private long id;
    /**
     * Starts empty so it can be read before any load; edits made only here are not stored.
     */
    private Set<PrimerSetLib> primerSetLibs = new HashSet<PrimerSetLib>();
    private String upperName;
    /**
     * The upper and lower fields are independent strings; nothing here checks that a name has a
     * matching sequence.
     */
    private String upperSeq;
    private String lowerName;
    private String lowerSeq;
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
     * Inverse side of PrimerSetLib.primerSets, which stores the link.
     */
    @ManyToMany(mappedBy = "primerSets")
    public Set<PrimerSetLib> getPrimerSetLibs() {
        return primerSetLibs;
    }

    public void setPrimerSetLibs(Set<PrimerSetLib> primerSetLibs) {
        this.primerSetLibs = primerSetLibs;
    }

    public String getUpperName() {
        return upperName;
    }

    public void setUpperName(String upperName) {
        this.upperName = upperName;
    }

    public String getUpperSeq() {
        return upperSeq;
    }

    public void setUpperSeq(String upperSeq) {
        this.upperSeq = upperSeq;
    }

    public String getLowerName() {
        return lowerName;
    }

    public void setLowerName(String lowerName) {
        this.lowerName = lowerName;
    }

    public String getLowerSeq() {
        return lowerSeq;
    }

    public void setLowerSeq(String lowerSeq) {
        this.lowerSeq = lowerSeq;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
