/*
 * Turns an AWT Color into an HTML hex string. For example, red 255, green 8 and blue 0 give
 * "#ff0800", and a null color gives "".
 */
package dortanor.common.utils.tools;

import java.awt.Color;

public class HtmlColorConvertor
{
	/**
	 * 	get a color and convert it to a hexa decimal string
	 */
	public static String getHexValues(Color color){
		if (color==null) return "";
		String r,g,b;
		r = Integer.toHexString(color.getRed());
		// Single-digit hex values are padded with "0", so every channel takes exactly two
		// characters.
		if(r.length() == 1)
		{
			r = "0" + r;
		}
		
		g = Integer.toHexString(color.getGreen());
		if(g.length() == 1)
		{
			g = "0" + g;
		}
		
		b = Integer.toHexString(color.getBlue());
		if(b.length() == 1)
		{
			b = "0" + b;
		}
		String result = new StringBuffer("#").append(r).append(g).append(b).toString();
		return result;
	}
}
