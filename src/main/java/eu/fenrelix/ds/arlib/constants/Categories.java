/*
 * Defines twelve integer category identifiers as compile-time constants with no behavior. Because
 * they are static final primitives, callers inline the values, so changing one means recompiling
 * every class that uses it.
 */
package eu.fenrelix.ds.arlib.constants;

public class Categories {
	public static final int CAT_SENTIERI = 203749;
	public static final int CAT_PANORAMICI = 204717;
	public static final int CAT_UNESCO = 204716;
	public static final int CAT_BIKE = 203753;
	public static final int CAT_HIKE = 203751;
	public static final int CAT_FAMILY = 203750;
	public static final int CAT_SPORT = 203752;
	public static final int CAT_HISTORY = 203755;
	public static final int CAT_GUSTO = 203754;
	public static final int CAT_ARTE = 204711;
	public static final int CAT_PARCHI = 204427;
	public static final int CAT_EMOTION = 203756;
}
