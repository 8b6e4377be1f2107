package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
public class Gel {

	/**
	 * Persists a gel drawing attached to a view: its lanes, its location point, the lane geometry
	 * (count, width, gap, left inset, height) and the numbers of the marker and sizing lanes.
	 * Lanes and the location point are saved and deleted with the gel, while the view is only
	 * referenced.
	 */
	private long id;
	private Point location;
	private Set<GelLane> gelLanes = new HashSet<GelLane>();
	private View view;
	/**
	 * laneCount is stored on its own and is not derived from, or kept in step with, the size of
	 * gelLanes.
	 */
	private int laneCount;
	private String name;
	private String note;
	private int laneWidth;
	private int laneGap;
	private int leftInset;
	private double height;
	private int markerLane;
	private int sizingLane;
    /**
     * co and doo start at 1000 and 200 on a newly built gel; a gel loaded from the database takes
     * its stored values instead.
     */
    private double co = 1000;
    private double doo = 200;


	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

    public double getCo() {
        return co;
    }

    public void setCo(double co) {
        this.co = co;
    }

    public double getDoo() {
        return doo;
    }

    public void setDoo(double d) {
        this.doo = d;
    }

	/**
	 * GelLane.gel owns this link, so each lane needs its gel set; the cascade then saves, merges
	 * and deletes the lanes with the gel.
	 */
	@OneToMany(mappedBy = "gel", cascade = CascadeType.ALL)
	public Set<GelLane> getGelLanes() {
		return gelLanes;
	}

	public void setGelLanes(Set<GelLane> gelLanes) {
		this.gelLanes = gelLanes;
	}

	@OneToOne(cascade = CascadeType.ALL)
	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	/**
	 * No cascade: the view must already be persistent when the gel is saved, and deleting the gel
	 * leaves the view in place.
	 */
	@ManyToOne
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getLaneCount() {
		return laneCount;
	}

	public void setLaneCount(int laneCount) {
		this.laneCount = laneCount;
	}

	public int getLaneGap() {
		return laneGap;
	}

	public void setLaneGap(int laneGap) {
		this.laneGap = laneGap;
	}

	public int getLaneWidth() {
		return laneWidth;
	}

	public void setLaneWidth(int laneWidth) {
		this.laneWidth = laneWidth;
	}

	public int getLeftInset() {
		return leftInset;
	}

	public void setLeftInset(int leftInset) {
		this.leftInset = leftInset;
	}

	public int getMarkerLane() {
		return markerLane;
	}

	public void setMarkerLane(int markerLane) {
		this.markerLane = markerLane;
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

	public int getSizingLane() {
		return sizingLane;
	}

	public void setSizingLane(int sizingLane) {
		this.sizingLane = sizingLane;
	}
}
