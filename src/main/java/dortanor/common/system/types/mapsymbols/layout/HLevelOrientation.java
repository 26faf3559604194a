/*
 * Four level-orientation codes, each a single bit (1, 16, 256, 4096), one of which
 * HierarchicalProperties uses as its default.
 */
package dortanor.common.system.types.mapsymbols.layout;

public class HLevelOrientation {
	public static final int TOP_TO_BOTTOM = 0x0001;
	public static final int BOTTOM_TO_TOP = 0x0010;
	public static final int LEFT_TO_RIGHT = 0x0100;
	public static final int RIGHT_TO_LEFT = 0x1000;
}
