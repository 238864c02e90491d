package org.norneren.ps_imageprocessor;

/**
 * Filters of the curve path. The order is the FilterBox id order 0-15 and matches the name table
 * in FilterManipulator.importKinetic (GRAYSCALE is "Inkwell" there).
 */
public enum PSFilters {
	ORIGINAL,
	GREENHILL,
	SHINNYHILL,
	SHINNY,
	OLDSTORY,
	OLDSHINNY,
	FALLWIND,
	WINTERSEA,
	HIGHCON,
	F1977,
	BRANNAN,
	HEFE,
	GRAYSCALE,
	LOADKELVIN,
	NASHVILLE,
	XPRO2
}
