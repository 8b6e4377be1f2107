/*
 * Persists an ellipse shape that extends JGoObject with one brush and one pen, each in its own row
 * linked from the ellipse and saved and deleted with it.
 */
package com.brirador.npnc2.pojo;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

@Entity
public class JGoEllipse extends JGoObject {

	private JGoBrush brush;
	private JGoPen pen;

	@OneToOne(cascade = CascadeType.ALL)
	public JGoBrush getBrush() {
		return brush;
	}

	public void setBrush(JGoBrush brush) {
		this.brush = brush;
	}

	@OneToOne(cascade = CascadeType.ALL)
	public JGoPen getPen() {
		return pen;
	}

	public void setPen(JGoPen pen) {
		this.pen = pen;
	}
}
