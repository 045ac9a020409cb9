/*
 * A single callback that lets a view redraw after the zoom level changes.
 */
package com.zaltabex.cdmEngine.interfaces;

/*
 * Implemented by views that react to a zoom change
 */
public interface ZoomableInt {
	
	public void changeZoom();
	
	
		
}
