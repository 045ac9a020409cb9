/*
 * Lazily created singleton holding the built-in scales. The private constructor builds, in order,
 * CHROM, MINOR, MAJOR and BLUES, each a Scale whose list gets semitone offsets from the root.
 * getScales returns the list itself, so positions 0 to 3 follow that order and any change a caller
 * makes is seen by every other.
 */
package com.zaltabex.cdmEngine.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScalesManager {

	private static ScalesManager instance;
	private List<Scale> scales = new CopyOnWriteArrayList<Scale>();

	private ScalesManager() {
		createScales();
	}

	/**
	 * Creates the instance on first call; later calls return the same object and its scales.
	 */
	public static ScalesManager getInstance() {
		if(instance==null){
			instance = new ScalesManager();
		}
		return instance;
	}

	private void createScales() {
		Scale scale;
		//---
		scale = new Scale("CHROM");
		// All 12 semitones, 0 through 11.
		for (int i = 0; i < 12; i++) {
			Integer integer = new Integer(i);
			scale.getIntervales().add( integer);	
		}
		
		getScales().add(scale);
		//---
		// MINOR
		scale = new Scale("MINOR");
		{
			// Natural minor: seven offsets 0, 2, 3, 5, 7, 8, 10.
			Integer integer = new Integer(0);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(2);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(3);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(5);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(7);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(8);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(10);
			scale.getIntervales().add( integer);	
		}
				
		getScales().add(scale);
		//---
		
		scale = new Scale("MAJOR");
		{
			// Major: seven offsets 0, 2, 4, 5, 7, 9, 11.
			Integer integer = new Integer(0);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(2);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(4);
			scale.getIntervales().add( integer);	
		}
		
		{
			Integer integer = new Integer(5);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(7);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(9);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(11);
			scale.getIntervales().add( integer);	
		}
				
		getScales().add(scale);
		//---
		
		scale = new Scale("BLUES");
		{
			// Blues: six offsets 0, 3, 5, 6, 7, 10.
			Integer integer = new Integer(0);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(3);
			scale.getIntervales().add( integer);	
		}
		
		{
			Integer integer = new Integer(5);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(6);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(7);
			scale.getIntervales().add( integer);	
		}
		{
			Integer integer = new Integer(10);
			scale.getIntervales().add( integer);	
		}
				
		getScales().add(scale);
		//---
		
		
	}

	public List<Scale> getScales() {
		return scales;
	}

	
}
