/*
 * Maps a design project that reaches molecules two ways: directly through its own join table, and
 * through its views, each of which holds molecules. ProjectDAO's molecule finders search both
 * paths. After a reload, DaoTest walks from project to view, molecule, feature and qualifier in
 * that order. Each view points to its project, so a view is attached by setting View.project, not
 * by adding it to this list.
 */
package com.brirador.npnc2.pojo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A design project: its views, and the molecules it holds directly.
 */
@Entity
public class Project {

    private long id;
    private String name;
    private String note;
    /**
     * Both dates use DATE, so only the day survives a reload.
     */
    private Date creatDate;
    private Date modifyDate;
    /**
     * An ordered list; DaoTest reads the first view after a reload with get(0).
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Adding here writes the project's join table, since this side has no mappedBy.
     */
    private Set<Molecule> molecules = new HashSet<Molecule>();

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Temporal(TemporalType.DATE)
    public Date getCreatDate() {
        return creatDate;
    }

    public void setCreatDate(Date creatDate) {
        this.creatDate = creatDate;
    }

    @Temporal(TemporalType.DATE)
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Inverse side: View.project holds the project_id key.
     */
    @OneToMany(mappedBy = "project")
    public List<View> getViews() {
        return views;
    }

    public void setViews(List<View> views) {
        this.views = views;
    }

    /**
     * Molecules held by the project itself, in their own join table (View.molecules uses the
     * view_id column of the molecule table).
     */
    @ManyToMany
    public Set<Molecule> getMolecules() {
        return molecules;
    }

    public void setMolecules(Set<Molecule> molecules) {
        this.molecules = molecules;
    }
}
