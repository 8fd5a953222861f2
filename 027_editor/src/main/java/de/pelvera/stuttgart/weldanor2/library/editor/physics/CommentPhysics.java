/*
 * Holds a fixed tooltip text for each field of the building physics editor; assignComment puts
 * that text on a control as a new tooltip.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;

/** The comments shown over the fields of the building physics editor. */
public class CommentPhysics {

	/**
	 * Each constant carries its text, which the private field lets only the enclosing class read,
	 * through assignComment.
	 */
	public enum CommentsIds {
		AVERAGE_STOREY_HEIGHT("Average height of a storey, in m"),
		THERMAL_CAPACITY("Effective thermal capacity of the building, in Wh/(m²K) of heated floor area"),
		INDIRECTLY_HEATED_AREA_RATIO("Share of the floor area that is heated only indirectly, from 0 to 1"),
		THERMAL_BRIDGE_U_VALUE("Surcharge on the U-values for thermal bridges, in W/(m²K)"),
		INFILTRATION_RATE("Air changes per hour through leaks, in 1/h"),
		SHORT_WAVE_REFLECTANCE("Share of the solar radiation that the outer surface reflects, from 0 to 1"),
		WINDOW_RATIO("Share of the shell area that is windows, from 0 to 1"),
		WINDOW_OPENABLE_RATIO("Share of the window area that can be opened, from 0 to 1"),
		SOLAR_TRANSMITTANCE("Share of the solar radiation that passes the shading, from 0 to 1"),
		VISIBLE_TRANSMITTANCE("Share of the visible light that passes the shading, from 0 to 1"),
		HELP_LAYERS("Layers from inside to outside; drag a material from the materials panel to add a layer");

		private final String text;

		CommentsIds(String text) {
			this.text = text;
		}
	}

	/** Shows the comment when the mouse rests over the control. */
	public void assignComment(Control control, CommentsIds id) {
		// A new Tooltip replaces any tooltip the control already has, so calling this twice for
		// one control leaves only the last text.
		control.setTooltip(new Tooltip(id.text));
	}
}
