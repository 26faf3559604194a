/*
 * Tracks a 1-based position within a report of a given size, tied to a report id and a session id.
 * next and previous move by one but stop at the bounds, and hasNext and hasPrevious tell whether
 * such a move would change the position.
 */
package dortanor.server.utils.web;

import java.io.Serializable;

import org.apache.log4j.Category;

public class ScrollableReportDescriptor implements Serializable {

    private static Category cat = Category.getInstance(ScrollableReportDescriptor.class.getName());
    private String sessionid;
    private final int id;
    private int current;
    private int size;

    public ScrollableReportDescriptor(int id) {
        this.id = id;
        this.current = 1;
    }

    /**
     * Does not adjust current, so a size below it leaves current past the end until previous walks
     * it back.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }

    public final int getId() {
        return id;
    }

    public final int current() {
        return current;
    }

    public final int next() {
        // With size left at its default 0, current stays 1 and next returns 1.
        if (current < size) {
            ++current;
        }
        return current;
    }

    public final int previous() {
        if (current > 1) {
            --current;
        }
        return current;
    }

    public final boolean hasNext() {
        return current < size;
    }

    public final boolean hasPrevious() {
        return current > 1;
    }

    public final void setSessionId(String sessionid) {
        this.sessionid = sessionid;
    }

    public final String getSessionId() {
        return sessionid;
    }

    public String toString() {
        return new StringBuffer().append("session: ").append(sessionid).append(" id:").append(id).toString();
    }
}
