/*
 * Holds two byte arrays, one for objects and one for events, as a serializable pair; constructor
 * and setters store the given arrays directly and getters return those same arrays, not copies.
 */
package dortanor.common.system.types;

import java.io.Serializable;

public class ObjectsEventsData implements Serializable {
    private byte[] objects;
    private byte[] events;

    public ObjectsEventsData() {}

    public ObjectsEventsData(byte[] objects, byte[] events) {
        this.objects = objects;
        this.events = events;
    }

    public void setObjects(byte[] objects) {
        this.objects = objects;
    }
    
    public void setEvents(byte[] events) {
        this.events = events;
    }
    
    public byte[] getObjects() {
        return objects;
    }
    
    public byte[] getEvents() {
        return events;
    }
}
