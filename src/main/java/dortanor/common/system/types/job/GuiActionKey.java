/*
 * Extends an action key with a job, a display name and a description, for use in a user interface.
 * These are read and written as three extra attributes next to the key's own in an
 * ObjectStateHolder. Equality and hashing use only the name, and compareTo orders by name against
 * any ActionKey. The setters map null to an empty string, while the three-argument constructor
 * stores the job as given.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

public final class GuiActionKey extends ActionKey implements Comparable {
    private static final Category cat = Category.getInstance(GuiActionKey.class.getName());

    protected String job;
    protected String displayName = "";
    protected String description = "";


    public GuiActionKey(String provider, String name, String job) throws DortanorException
    {
        super(provider, name);
        // Assigned directly, so a null job stays null here, unlike with setJob.
        this.job = job;
    }

    public GuiActionKey(ObjectStateHolder obj) throws DortanorException
    {
        // The base constructor reads provider, name and flag. The extra attribute names,
        // "job_decription" included, match those toOSH writes, so a round trip keeps all three.
        super(obj);
        AttributeStateHolder attrSH = obj.getAttribute("job_name");
        if (attrSH != null)
        {
            setJob(attrSH.getStringValue());
        }
        attrSH = obj.getAttribute("job_displayName");
        if (attrSH != null)
        {
            setDisplayName(attrSH.getStringValue());
        }
        attrSH = obj.getAttribute("job_decription");
        if (attrSH != null)
        {
            setDescription(attrSH.getStringValue());
        }
    }

    public String getJob()
    {
        return job;
    }

    public void setJob(String job)
    {
        if (job != null)
        {
            this.job = job;
        }
        else
        {
            this.job = "";
        }
    }

    public String getDisplayName()
    {
        // Falls back to the name only when the field is null; an empty display name is returned as
        // "" and is not replaced.
        if (displayName == null)
        {
            return getName();
        }
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        if (displayName != null)
        {
            this.displayName = displayName;
        }
        else
        {
            this.displayName = "";
        }
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        if (description != null)
        {
            this.description = description;
        }
        else
        {
            this.description = "";
        }
    }

    public boolean hasJobParameters()
    {
        // True only when the job has a non-blank character: null, "" and "   " all give false.
        return job != null && job.trim().length() > 0;
    }

    public final String toString()
    {
        String actionKey = super.toString();
        actionKey = new StringBuffer().append(actionKey)
                .append(", job: ").append(getJob())
                .append(", displayName: ").append(getDisplayName())
                .append(", description: ").append(getDescription())
                .toString();

        return actionKey;
    }

    public final ObjectStateHolder toOSH()
    {
        // The base holder keeps class "actionkey" and its three attributes, and the job attributes
        // are added to it. A failure is logged as a warning and the partly filled holder is
        // returned.
        ObjectStateHolder osh = super.toOSH();
        try
        {
            osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("job_name", getJob()));
            osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("job_displayName", getDisplayName()));
            osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("job_decription", getDescription()));
        } catch (Exception ex)
        {
            cat.warn("GuiActionkey toOSH() failed", ex);
        }
        return osh;
    }

    public int compareTo(Object o)
    {
       if (o != null && o instanceof ActionKey)
       {
           ActionKey key2 = (ActionKey)o;
           // Only names are compared, so keys with different providers but the same name compare
           // as 0. A null or non-ActionKey argument gives -1.
           return getName().compareTo(key2.getName());
       }
        return -1;
    }

      public boolean equals(Object o) {
        if (this == o) return true;
        // Requires a GuiActionKey, so a plain ActionKey with the same name is unequal even though
        // compareTo returns 0 for it.
        if (!(o instanceof GuiActionKey)) return false;

        final GuiActionKey guiActionKey = (GuiActionKey) o;

        if (getName() != null ? !getName().equals(guiActionKey.getName()) : guiActionKey.getName() != null) return false;

        return true;
      }

      public int hashCode() {
        // Uses only the name, matching equals: keys named "x" from two different providers are
        // equal and share one hash.
        int result = getName() != null ? getName().hashCode() : 0;
        return result;
      }
}
//------------------------------------------------------------------------------
