package com.brirador.npnc2.pojo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

/**
 * Root of the drawn objects of a view (ellipse, rectangle, image, stroke). Each subclass keeps
 * its own table, joined to this one by id.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class JGoObject {

    private long id;
    private View view;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This side holds the view foreign key; View.jGoObjects is mapped by it.
     */
    @ManyToOne
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
