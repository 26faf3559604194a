/*
 * Holds one task's collected result: identifying strings, a timestamp, a sequence DB id, the
 * collected and deleted object vectors, and grouping info. It turns all of this to and from a
 * resultInfo XML element. Collected objects exist in one of two forms: a live vector, or a list of
 * zipped byte arrays of at most maxNumOfObjectsToZip objects each, with areResultsZipped saying
 * which form is current. zipIt and unZipIt switch forms, getObjects and toXml unzip on demand and
 * getZippedObjects zips on demand, so reading in one form leaves the instance in that form. The
 * size field caches the object count so it stays readable while objects is null after zipping.
 */
package dortanor.common.collectors;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.zip.Zipper;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class TaskResultInfo extends BaseData {
    static final long serialVersionUID = 7033718285397206082L;
    /**
     * Static, so shared by every instance, and a change through setMaxNumOfObjectsToZip affects
     * only later zipIt calls. A value of zero makes zipIt's division throw, which zipIt catches,
     * logs and reports as false.
     */
    private static int maxNumOfObjectsToZip = 5000; //max number of object to zip in 1 vector

    /**
     * Probe's task id
     */
    private String taskId;

    /**
     * Pattern Id
     */
    private String patternId;

    /**
     * Time stamp of the result
     */
    private long timeStamp;

    /**
     * Service name of the task in the probe
     */
    private String serviceName;

    /**
     * Probe's local address
     */
    private String localAddress;

    /**
     * Probe's address
     */
    private String probeAddress;

    /**
     * Sequence DB ID
     */
    private int sequenceDBId;

    /**
     * Collected objects
     */
    private ObjectStateHolderVector objects;

    /**
     * Collected objects size
     */
    private int size;

    /**
     * Deleted objects
     */
    private ObjectStateHolderVector deletedObjects;

    /**
     * This is a list that conains the zip objects byte arrays
     */
    private List zipObjectsList;

    /**
     * This is a flag that says whether the results are zipped or not
     */
    private boolean areResultsZipped;

    /**
     * Result grouping info
     */
    private ResultGroupingInfo resultGrouping;

    /**
     * The "" defaults are overwritten by the arguments just after, so a null argument leaves that
     * field null; only probeAddress and sequenceDBId keep their defaults. A null objects becomes
     * an empty vector so size and addObjects have a vector to work on.
     */
    public TaskResultInfo(String taskId, String patternId, long timeStamp, String serviceName, String localAddress, ObjectStateHolderVector objects) {
        this.taskId = "";
        this.patternId = "";
        this.serviceName = "";
        this.localAddress = "";
        this.probeAddress = "";
        this.sequenceDBId = -1;

        this.zipObjectsList = new ArrayList();

        this.taskId = taskId;
        this.patternId = patternId;
        this.timeStamp = timeStamp;
        this.serviceName = serviceName;
        this.localAddress = localAddress;
        this.objects = objects;
        if (objects == null) {
            this.objects = new ObjectStateHolderVector();
        }
        // Cached count that every method replacing or extending objects must keep in step.
        this.size = this.objects.size();
        this.deletedObjects = new ObjectStateHolderVector();
        this.resultGrouping = new ResultGroupingInfo(0, 0);
    }

    public TaskResultInfo(String taskId, String patternId, long timeStamp, String serviceName, ObjectStateHolderVector objects) {
        // Passes a null localAddress, so that field ends up null rather than "".
        this(taskId, patternId, timeStamp, serviceName, null, objects);
    }

    public TaskResultInfo(String taskId, String patternId, String serviceName, String localAddress, ObjectStateHolderVector objects) {
        this(taskId, patternId, System.currentTimeMillis(), serviceName, localAddress, objects);

    }

    public TaskResultInfo(String taskId, String patternId, String serviceName, String localAddress) {
        // Starts with an empty vector, to be filled through setObjects or addObjects.
        this(taskId, patternId, System.currentTimeMillis(), serviceName, localAddress, null);

    }

    /**
     * Unlike the main constructor, this one leaves resultGrouping null, so toXml on such an
     * instance writes no grouping element.
     */
    public TaskResultInfo(ObjectStateHolderVector objects) {
        this.taskId = "";
        this.patternId = "";
        this.serviceName = "";
        this.localAddress = "";
        this.probeAddress = "";
        this.sequenceDBId = -1;

        // timeStamp is never assigned in this constructor, so it stays 0.
        this.objects = objects;
        this.zipObjectsList = new ArrayList();
        if (objects == null) {
            this.objects = new ObjectStateHolderVector();
        }
        this.size = this.objects.size();
        this.deletedObjects = new ObjectStateHolderVector();
    }

    /**
     * Like the single-vector constructor, it leaves timeStamp at 0 and resultGrouping null; a null
     * deletedObjects becomes an empty vector so toXml has one to serialize.
     */
    public TaskResultInfo(ObjectStateHolderVector objects, ObjectStateHolderVector deletedObjects) {
        this.taskId = "";
        this.patternId = "";
        this.serviceName = "";
        this.localAddress = "";
        this.probeAddress = "";
        this.sequenceDBId = -1;

        this.zipObjectsList = new ArrayList();
        this.objects = objects;
        if (objects == null) {
            this.objects = new ObjectStateHolderVector();
        }
        this.size = this.objects.size();
        if (deletedObjects != null) {
            this.deletedObjects = deletedObjects;
        } else {
            this.deletedObjects = new ObjectStateHolderVector();
        }
    }

    /**
     * Reads the element written by toXml, matching children by name. sequenceDBId is not in that
     * XML and stays -1, and the zip state is not carried, so the new instance is always unzipped.
     */
    public TaskResultInfo(Element xmlData) {
        this.zipObjectsList = new ArrayList();
        this.taskId = "";
        this.patternId = "";
        this.serviceName = "";
        this.localAddress = "";
        this.probeAddress = "";
        this.sequenceDBId = -1;

        // getChildText gives null for a missing child, so an absent field replaces the "" default
        // with null.
        this.taskId = xmlData.getChildText("taskId");
        this.patternId = xmlData.getChildText("patternId");
        try {
            // A missing or non-numeric timeStamp makes parseLong throw; the warning is logged and
            // timeStamp stays 0.
            this.timeStamp = Long.parseLong(xmlData.getChildText("timeStamp"));
        } catch (Exception e) {
            cat.warn("", e);
        }
        this.serviceName = xmlData.getChildText("serviceName");
        this.localAddress = xmlData.getChildText("localAddress");
        this.probeAddress = xmlData.getChildText("probeAddress");
        Element objectsElement = xmlData.getChild("objects");
        // If the objects child is absent or fails to parse, objects stays null and size stays 0.
        if (objectsElement != null) {
            try {
                this.objects = new ObjectStateHolderVector(objectsElement.getChild("vector"));
                this.size = this.objects.size();
            } catch (Exception e) {
                cat.error(new StringBuffer().append("Error reading result objects of pattern ").append(this.patternId).toString(), e);
            }
        }
        Element deletedObjectsElement = xmlData.getChild("deletedObjects");
        if (deletedObjectsElement != null) {
            try {
                // A present but unreadable deletedObjects child leaves the field null; only an
                // absent one yields an empty vector.
                this.deletedObjects = new ObjectStateHolderVector(deletedObjectsElement.getChild("vector"));
            } catch (Exception e) {
                cat.error(new StringBuffer().append("Error reading deleted objects of pattern ").append(this.patternId).toString(), e);
            }
        } else {
            this.deletedObjects = new ObjectStateHolderVector();
        }

        Element reslutGroupingElement = xmlData.getChild("resultGrouping");

        if (reslutGroupingElement != null) {
            try {
                // On failure resultGrouping stays null, so a later toXml writes no grouping
                // element.
                this.resultGrouping = new ResultGroupingInfo(reslutGroupingElement);
            } catch (Exception ex) {
                cat.error("Could not create result grouping info", ex);
            }
        } else {
            this.resultGrouping = new ResultGroupingInfo(0, 0);
        }
    }

    // Read-only interface
    public String getServiceName() {
        return this.serviceName;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getPatternId() {
        return this.patternId;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public String getLocalAddress() {
        return this.localAddress;
    }

    public ObjectStateHolderVector getObjects() {
        // Unzipping first means the caller always gets a vector, and the instance stays unzipped
        // afterwards.
        if (areResultsZipped) {
            unZipIt();
        }
        return this.objects;
    }

    public String getProbeAddress() {
        return this.probeAddress;
    }

    public int getSequenceDBId() {
        return this.sequenceDBId;
    }

    public boolean areResultsZipped() {
        return areResultsZipped;
    }

    public List getZippedObjects() {
        // Zips on demand; after a successful zip, objects is null until something unzips again.
        if (areResultsZipped == false) {
            zipIt();
        }
        return zipObjectsList;
    }

    // Usual setter interface
    public void setSequenceDBId(int sequenceDBId) {
        this.sequenceDBId = sequenceDBId;
    }

    public void setObjects(ObjectStateHolderVector objects) {
        // A null argument is ignored. The zip flag is not touched, so a vector set while zipped is
        // replaced by the unzipped chunks on the next getObjects.
        if (objects != null) {
            this.objects = objects;
            this.size = objects.size();
        }
    }

    public void addObjects(ObjectStateHolderVector objects) {
        // Requires the unzipped state and a non-null argument, since objects is null after zipIt.
        this.objects.addAll(objects);
        this.size += objects.size();
    }

    public void setProbeAddress(String probeAddress) {
        this.probeAddress = probeAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setPatternId(String patternId) {
        this.patternId = patternId;
    }

    public void setServicename(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setZippedObjects(List zipObjectsList) {
        // objects and size are left as they were; size is only recomputed when unZipIt runs. Each
        // list element must be a byte array that Zipper.unZipToObject turns into an
        // ObjectStateHolderVector, or unZipIt fails.
        this.areResultsZipped = true;
        this.zipObjectsList = zipObjectsList;
    }

    /**
     * Splits objects into consecutive chunks of maxNumOfObjectsToZip and zips each by
     * serialization. With the limit at 5000 and 12,345 objects, numOfGroups is 2 and the remainder
     * 2345, giving chunks [0,5000), [5000,10000) and [10000,12345); with exactly 10,000 objects no
     * remainder chunk is made. Returns true only when it zipped in this call.
     */
    public boolean zipIt() {
        boolean ret = false;

        if (areResultsZipped == false) {
            try {
                int numOfGroups = objects.size() / getMaxNumOfObjectsToZip();
                int numOfObjectsInLastGroup = objects.size() % getMaxNumOfObjectsToZip();

                // Declared outside the loop because its final value, numOfGroups, is the index of
                // the remainder chunk.
                int i = 0;
                for (i = 0; i < numOfGroups; i++) {
                    ObjectStateHolderVector currentVector = objects.subList(i *
                            getMaxNumOfObjectsToZip(),
                            (i * getMaxNumOfObjectsToZip()) + getMaxNumOfObjectsToZip());
                    byte[] zippedObjects = currentVector.toZipBySerialization();
                    zipObjectsList.add(zippedObjects);
                }
                if (numOfObjectsInLastGroup > 0) {
                    ObjectStateHolderVector currentVector = objects.subList(i *
                            getMaxNumOfObjectsToZip(),
                            (i * getMaxNumOfObjectsToZip()) + numOfObjectsInLastGroup);
                    byte[] zippedObjects = currentVector.toZipBySerialization();
                    zipObjectsList.add(zippedObjects);
                }

                // Dropping the vector makes the zipped list the only form; size is kept so getSize
                // still reports the count.
                objects = null;
                areResultsZipped = true;
                ret = true;
            } catch (Exception ex) {
                cat.warn("Could not zip result object", ex);
            }
        }
        return ret;
    }

    /**
     * Rebuilds objects by concatenating the decoded chunks in list order, then recomputes size and
     * starts a fresh empty list so a later zipIt does not append to old chunks. Returns false when
     * not zipped or when decoding fails.
     */
    public boolean unZipIt() {
        boolean ret = false;

        if (areResultsZipped) {
            try {
                // If a chunk fails to decode, the flag stays set and objects holds only the chunks
                // decoded before the failure.
                objects = new ObjectStateHolderVector();
                for (int i = 0; i < zipObjectsList.size(); i++) {
                    byte[] zippedObjects = (byte[])zipObjectsList.get(i);
                    ObjectStateHolderVector currentVector = (ObjectStateHolderVector)Zipper.unZipToObject(
                            zippedObjects);
                    objects.addAll(currentVector);
                }
                size = objects.size();
                zipObjectsList = new ArrayList();
                areResultsZipped = false;
                ret = true;
            } catch (Exception ex) {
                cat.warn("Could not zip result object", ex);
            }
        }
        return ret;
    }

    public String toString() {
        // Returns null when toXml throws; a zipped instance is left unzipped, as with toXml.
        String ret = null;
        XMLOutputter outPut = new XMLOutputter();
        try {
            ret = outPut.outputString(this.toXml());
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Writes the six identifying fields, then objects and deletedObjects, then grouping when
     * present; the Element constructor reads the same names back. sequenceDBId is not written, and
     * any failure is rethrown as a CollectorsException carrying only the message.
     */
    public Element toXml() throws CollectorsException {
        Element resultInfoElement = null;

        try {
            // root
            resultInfoElement = new Element("resultInfo");

            // task id
            Element taskIdElement = new Element("taskId");
            taskIdElement.setText(taskId);
            resultInfoElement.addContent(taskIdElement);

            // pattern id
            Element patternIdElement = new Element("patternId");
            patternIdElement.setText(patternId);
            resultInfoElement.addContent(patternIdElement);

            // timestamp
            Element timeStampdElement = new Element("timeStamp");
            // Written as a decimal string, which the Element constructor parses back with
            // Long.parseLong.
            timeStampdElement.setText(new StringBuffer().append("").append(timeStamp).toString());
            resultInfoElement.addContent(timeStampdElement);

            // servicename
            Element serviceNameElement = new Element("serviceName");
            serviceNameElement.setText(serviceName);
            resultInfoElement.addContent(serviceNameElement);

            // local address
            Element localAddressElement = new Element("localAddress");
            localAddressElement.setText(localAddress);
            resultInfoElement.addContent(localAddressElement);

            // probe address
            Element probeAddressElement = new Element("probeAddress");
            probeAddressElement.setText(probeAddress);
            resultInfoElement.addContent(probeAddressElement);

            // objects
            Element objectsElement = new Element("objects");
            // objects is null while zipped, so it must be unzipped before serializing.
            if (areResultsZipped) {
                unZipIt();
            }
            objectsElement.addContent((objects.toXml()));

            // deleted objects
            Element deletedObjectsElement = new Element("deletedObjects");
            deletedObjectsElement.addContent(deletedObjects.toXml());

            // add objects to result
            resultInfoElement.addContent(objectsElement);
            resultInfoElement.addContent(deletedObjectsElement);

            // Written only when grouping is set and reports itself as grouping; a reader that
            // finds no such element substitutes ResultGroupingInfo(0, 0).
            if (resultGrouping != null && resultGrouping.isResultGrouping()) {
                resultInfoElement.addContent(resultGrouping.toXml());
            }

            return resultInfoElement;

        } catch (Exception ex) {
            throw new CollectorsException(ex.getMessage());
        }
    }

    public ResultGroupingInfo getGroupingInfo() {
        return resultGrouping;
    }

    public void setGroupingInfo(ResultGroupingInfo resultGrouping) {
        this.resultGrouping = resultGrouping;
    }

    public ObjectStateHolderVector getDeletedObjects() {
        return deletedObjects;
    }

    public void setDeletedObjects(ObjectStateHolderVector deletedObjects) {
        // Unlike the two-vector constructor, null is stored as given.
        this.deletedObjects = deletedObjects;
    }

    public int getSize() {
        // Cached count, still valid while zipped; after setZippedObjects it keeps the old value
        // until unZipIt recomputes it.
        return size;
    }

    public static int getMaxNumOfObjectsToZip() {
        return maxNumOfObjectsToZip;
    }

    public static void setMaxNumOfObjectsToZip(int maxNumOfObjectsToZip) {
        // Changes the chunk size for all instances; chunks already zipped keep their size, and
        // unZipIt does not depend on it.
        TaskResultInfo.maxNumOfObjectsToZip = maxNumOfObjectsToZip;
    }
}
