/*
 * Persists a drawn stroke as a JPA entity extending JGoObject, with two arrow flags, one pen and a
 * list of Point rows; the mapping annotations sit on the getters. Cascade ALL makes saving or
 * removing a stroke do the same to its pen and its points.
 */
package com.brirador.npnc2.pojo;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
public class MyJGoStroke extends JGoObject {

    private boolean arrowFrom;
    private boolean arrowTo;
    private JGoPen pen;
    /**
     * Starts empty, so points can be added before the first save; setPionts replaces the whole
     * list with the one given.
     */
    private List<Point> pionts = new ArrayList<Point>();

    public boolean isArrowFrom() {
        return arrowFrom;
    }

    public void setArrowFrom(boolean arrowFrom) {
        this.arrowFrom = arrowFrom;
    }

    public boolean isArrowTo() {
        return arrowTo;
    }

    public void setArrowTo(boolean arrowTo) {
        this.arrowTo = arrowTo;
    }

    @OneToOne(cascade = CascadeType.ALL)
    public JGoPen getPen() {
        return pen;
    }

    public void setPen(JGoPen pen) {
        this.pen = pen;
    }

    @OneToMany(cascade = CascadeType.ALL)
    public List<Point> getPionts() {
        return pionts;
    }

    public void setPionts(List<Point> pionts) {
        this.pionts = pionts;
    }
}
