/*
 * Maps a sequence motif with its name, accession, sequence and note fields, joined many-to-many to
 * motif libraries. Property access through the getters decides the columns. Only MotifLib.motifs
 * writes the join table, so a motif is put in a library by adding it to the library's set, as
 * DaoTest does.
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
 * A sequence motif, kept in motif libraries.
 */
@Entity
public class Motif {

    private long id;
    /**
     * Starts empty; a loaded motif fills it from the join table. Adding here alone stores nothing.
     */
    private Set<MotifLib> motifLibs = new HashSet<MotifLib>();
    private String name;
    private String accession;
    /**
     * Plain text, with no check here on its letters or length.
     */
    private String seq;
    private String description;
    private String noteRef;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Inverse side of MotifLib.motifs, which stores the link.
     */
    @ManyToMany(mappedBy = "motifs")
    public Set<MotifLib> getMotifLibs() {
        return motifLibs;
    }

    public void setMotifLibs(Set<MotifLib> motifLibs) {
        this.motifLibs = motifLibs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccession() {
        return accession;
    }

    public void setAccession(String accession) {
        this.accession = accession;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNoteRef() {
        return noteRef;
    }

    public void setNoteRef(String noteRef) {
        this.noteRef = noteRef;
    }
}
