package dortanor.common.system.defines;

public interface Layout {
	/**
	 * manual layout id
	 */
	public static final int LAYOUT_MANUAL = -1;
	
	/**
	 * default maximal length for a label at layer
	 */
	public static final int LAYOUT_LABEL_DEFAULT_SIZE = SystemParameters.KEY_MAX_LABEL_SIZE_FOR_LAYER; 
}
