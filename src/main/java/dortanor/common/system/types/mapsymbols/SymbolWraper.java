/*
 * Pairs one map symbol, node or link, with an int type and two optional Boolean flags, and
 * converts the pair to and from an ObjectStateHolder. The holder constructor reads "type", then
 * the myView and wantEvents flags, then picks SymbolNode or SymbolLink from the holder's object
 * class. toOSH takes the symbol's own holder and adds the same three attributes.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * <p>Title: SymbolWraper</p>
 * <p>Description: an object, which stores a Symbol (link or node)
 * together with its <code>type</code>.</p>
 *
 */
public class SymbolWraper implements Serializable
{
	protected static Category cat=Category.getInstance(SymbolWraper.class.getName());

	public static final String SYMBOL_WRAPPER="symbolWrapper";

	private static final String MY_VIEW="myView";
	private static final String WANT_EVENTS ="wantEvents";

	/** wrapped Symbol object*/
	private SymbolBase symbol;
	/** type of the wrapped object */
	private int type=-100;


	/**
	 * Stays null unless a constructor or setter supplies a value.
	 */
	public Boolean myView;

	public Boolean wantevents;


	public SymbolWraper(SymbolBase symbol, int type){
		this.symbol=symbol;
		this.type = type;
	}

	/**
	 * This constructor leaves type at its default of -100.
	 */
	public SymbolWraper(SymbolBase symbol,Boolean isMyView,Boolean wantevents){
	this.symbol=symbol;
	this.myView=isMyView;
    this.wantevents=wantevents;
	}

	public SymbolWraper(ObjectStateHolder osh)
	{
		// If any step throws DortanorIllegalParameterException, the rest is skipped and symbol may
		// stay null.
		try {
			this.type = osh.getAttribute("type").getIntegerValue();

			AttributeStateHolder myType= osh.getAttribute(MY_VIEW);
			 if(myType!=null && myType.getValue()!=null){
				 setMyView((Boolean)myType.getValue());
			 }

			 AttributeStateHolder  eventType= osh.getAttribute(WANT_EVENTS);
			 if(eventType!=null && eventType.getValue()!=null){
				 setWantevents((Boolean)eventType.getValue());
			 }

			// mapnode, mapview, folder and mapgroup become a SymbolNode, while maplink,
			// mapgrouplink and maplinkmeta become a SymbolLink. Any other class is only logged,
			// leaving symbol null.
			String name = osh.getObjectClass();
			if(name.equals("mapnode") || name.equals("mapview")
				|| name.equals("folder") || name.equals("mapgroup")){
				this.symbol = new SymbolNode(osh);
			}
			else if(name.equals("maplink")||name.equals("mapgrouplink")
			|| name.equals("maplinkmeta"))
				this.symbol = new SymbolLink(osh);
			else
				cat.error("SymbolWraper.SymbolWraper failed ! got type "+name);
		}
		catch (DortanorIllegalParameterException e) {
			cat.error("SymbolWraper ",e);
		}
	}


	public SymbolBase getSymbol() {
		return symbol;
	}

	public void setSymbol(SymbolBase symbol) {
		this.symbol = symbol;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ObjectStateHolder toOSH(){
		// Needs a non-null symbol, because its holder is the base that the wrapper attributes are
		// added to.
		ObjectStateHolder osh=symbol.toOSH();
		try{
			osh.setAttribute( new AttributeStateHolder("type", new Integer(type)));
			// Null flags are still written. The holder constructor ignores null values, so such a
			// flag stays null after a round trip.
			osh.setAttribute( new AttributeStateHolder(MY_VIEW,myView));
			osh.setAttribute( new AttributeStateHolder(WANT_EVENTS,wantevents));
		}
		catch(DortanorIllegalParameterException e){
			cat.error("SymbolWraper toOSH ",e);
		}
		return osh;
	}

	/** returns string containing the wraper content*/
	public String toString(){
		return new StringBuffer()
		.append("[type=")
		.append(type)
		.append("][symbol=")
		.append(symbol)
		.append("]")
		.toString();
	}
	public Boolean getMyView() {
		return myView;
	}

	public void setMyView(Boolean isMyView) {
		this.myView = isMyView;
	}


	public Boolean getWantevents() {
		return wantevents;
	}

	public void setWantevents(Boolean wantevents) {
		this.wantevents = wantevents;
	}
}
