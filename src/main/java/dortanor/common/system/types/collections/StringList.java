/*
 * Typed facade over a raw java.util.List: Strings go in and elements are cast back to String on
 * the way out. Every operation delegates straight to the wrapped list. Bulk operations reach the
 * other StringList's storage through the private list() accessor.
 */
package dortanor.common.system.types.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class StringList
{

    private List list;

    /**
     * Keeps the given list without copying it; subList relies on this to return a view backed by
     * the parent list.
     */
    private StringList(List list) {
        this.list = list;
    }

    public StringList(int size) {
        this(new ArrayList(size));
    }

    public StringList() {
        this(new ArrayList());
    }

    public int size()
    {
        return list.size();
    }

    public void clear()
    {
        list.clear();
    }

    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    /**
     * Sizes the target array exactly, so List.toArray fills that array in place and returns it.
     */
    public String[] toArray()
    {
        return toArray(new String[size()]);
    }

    public String get(int index)
    {
        return (String)list.get(index);
    }

    public String remove(int index)
    {
        return (String)list.remove(index);
    }

    public void add(int index, String string)
    {
        list.add(index, string);
    }

    public int indexOf(String s)
    {
        return list.indexOf(s);
    }

    public int lastIndexOf(String s)
    {
        return list.lastIndexOf(s);
    }

    public boolean add(String s)
    {
        return list.add(s);
    }

    public boolean contains(String s)
    {
        return list.contains(s);
    }

    /**
     * Overload of remove(int): it removes the first element equal to s and reports whether one was
     * found.
     */
    public boolean remove(String s)
    {
        return list.remove(s);
    }

    public boolean addAll(int index, StringList sl)
    {
        return list.addAll(index, sl.list());
    }

    private List list() {
        return list;
    }

    public boolean addAll(StringList sl)
    {
        return list.addAll(sl.list());
    }

    public boolean containsAll(StringList sl)
    {
        return list.containsAll(sl.list());
    }

    public boolean removeAll(StringList sl)
    {
        return list.removeAll(sl.list());
    }

    public boolean retainAll(StringList sl)
    {
        return list.retainAll(sl.list());
    }

    /**
     * Returns the raw iterator of the wrapped list, so its remove() changes this StringList.
     */
    public Iterator iterator()
    {
        return list.iterator();
    }

    /**
     * The result shares storage with this list, so changes through either are visible in both. As
     * with List.subList, structural changes made directly to this list invalidate the sub-list.
     */
    public StringList subList(int fromIndex, int toIndex)
    {
        return new StringList(list.subList(fromIndex, toIndex));
    }

    public ListIterator listIterator()
    {
        return list.listIterator();
    }

    public ListIterator listIterator(int index)
    {
        return list.listIterator(index);
    }

    public String set(int index, String string)
    {
        return (String)list.set(index, string);
    }

    public String[] toArray(String s[])
    {
        return (String[])list.toArray(s);
    }
}
