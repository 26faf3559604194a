/*
 * Gives a raw ArrayList a typed face for EventContainerId values: get, remove by index and toArray
 * cast to that type, while contains, indexOf and remove by value rely on EventContainerId.equals,
 * which compares both type and id.
 */
package dortanor.common.system.types.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class EventContainerIdList
{	
	private ArrayList lst = new ArrayList();
	
	public boolean add(EventContainerId obj)
	{
		return lst.add(obj);
	}
	
	public int size()
	{
		return lst.size();
	}
	
	public void clear()
	{
		lst.clear();
	}
	
	public boolean isEmpty()
	{
		return lst.isEmpty();
	}
	
	public EventContainerId[] toArray()
	{
		return (EventContainerId[])lst.toArray(new EventContainerId[lst.size()]);
	}
	
	public EventContainerId get(int index)
	{
		return (EventContainerId) lst.get(index);
	}
	
	public EventContainerId remove(int index)
	{
		return (EventContainerId)lst.remove(index);
	}
	
	public void add(int index, EventContainerId element)
	{
		lst.add(index, element);
	}
	
	public int indexOf(EventContainerId o)
	{
		return lst.indexOf(o);
	}
	
	public int lastIndexOf(EventContainerId o)
	{
		return lst.lastIndexOf(o);
	}
	
	public boolean contains(EventContainerId o)
	{
		return lst.contains(o);
	}
	
	public boolean remove(EventContainerId o)
	{
		return lst.remove(o);
	}
	
	/**
	 * Returns the raw list's own iterator, so removals through it change this list.
	 */
	public Iterator iterator()
	{
		return lst.iterator();
	}
	
	public ListIterator listIterator()
	{
		return lst.listIterator();
	}
	
	public ListIterator listIterator(int index)
	{
		return lst.listIterator(index);
	}
}
