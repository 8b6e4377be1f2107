/*
 * Holds one saved view tab as a JPA entity mapped to table NCView, owned by a Project through
 * column project_id. It carries the tab name, a default-window flag, an optional image and four
 * child lists. Sub text tabs, drawn objects and gels are stored from the child side through each
 * child's view property, while molecules are linked from here through a view_id column. The add
 * methods put an item in the matching list, first creating the list if a setter left it null.
 */
package com.brirador.npnc2.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * @description
 * Representing a view tab with its molecules, drawn objects, sub text tabs, gels and image
 * @Class View.java
 */
@Entity
@Table(name = "NCView")
public class View implements Serializable {

    /**
     * A Long, so it stays null until the entity is first saved and the provider assigns an AUTO
     * id.
     */
    private Long id;
    private String name;
    private boolean defaultWindow;
    private byte[] image;
    private Project project;
    private List<SubTextTab> subTextTabs = new ArrayList<SubTextTab>();
    private List<Molecule> molecules = new ArrayList<Molecule>();
    private List<JGoObject> jGoObjects = new ArrayList<JGoObject>();
    private List<Gel> gels = new ArrayList<Gel>();

    /**
     * Default Constructor
     */
    public View() {
    }

    /**
     * Adding a molecule to this view
     * @param molecule
     */
    public void addMolecules(Molecule molecule) {
        if (this.getMolecules() == null) {
            this.setMolecules(new ArrayList<Molecule>());
        }
        this.getMolecules().add(molecule);
    }

    public void addJGoObjects(JGoObject jGoObject) {
        if (this.getjGoObjects() == null) {
            this.setjGoObjects(new ArrayList<JGoObject>());
        }
        this.getjGoObjects().add(jGoObject);
    }

    public void addSubTextTabs(SubTextTab subTextTab) {
        if (this.getSubTextTabs() == null) {
            this.setSubTextTabs(new ArrayList<SubTextTab>());
        }
        this.getSubTextTabs().add(subTextTab);
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Stored as a large object that may be null; lazy loading of a basic field is only a hint that
     * a provider may ignore, so the bytes can still load with the view.
     */
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "image", nullable = true, length = 999999999)
    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    @ManyToOne
    @JoinColumn(name = "project_id")
    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * mappedBy means the SubTextTab's view property stores the link, so a tab added here without
     * its view set is saved through the cascade with no link to this view.
     */
    @OneToMany(mappedBy = "view", cascade = CascadeType.ALL)
    public List<SubTextTab> getSubTextTabs() {
        return subTextTabs;
    }

    public void setSubTextTabs(List<SubTextTab> subTextTabs) {
        this.subTextTabs = subTextTabs;
    }

    /**
     * Unlike the other lists, this side writes the link by filling view_id in the molecule rows,
     * and EAGER loads every molecule whenever the view is loaded.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "view_id")
    public List<Molecule> getMolecules() {
        return molecules;
    }

    public void setMolecules(List<Molecule> molecules) {
        this.molecules = molecules;
    }

    @OneToMany(mappedBy = "view", cascade = CascadeType.ALL)
    public List<JGoObject> getjGoObjects() {
        return jGoObjects;
    }

    public void setjGoObjects(List<JGoObject> jGoObjects) {
        this.jGoObjects = jGoObjects;
    }

    @OneToMany(mappedBy = "view", cascade = CascadeType.ALL)
    public List<Gel> getGels() {
        return gels;
    }

    public void setGels(List<Gel> gels) {
        this.gels = gels;
    }

    public boolean isDefaultWindow() {
        return defaultWindow;
    }

    public void setDefaultWindow(boolean defaultWindow) {
        this.defaultWindow = defaultWindow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
