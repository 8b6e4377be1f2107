package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * A library of motifs.
 */
@Entity
public class MotifLib {

    private long id;
    private Set<Motif> motifs = new HashSet<Motif>();
    private String name;
    private String description;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This library side owns the join table: removing an item from this set, or deleting the
     * library, removes only the link; the item stays.
     */
    @ManyToMany
    public Set<Motif> getMotifs() {
        return motifs;
    }

    public void setMotifs(Set<Motif> motifs) {
        this.motifs = motifs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
