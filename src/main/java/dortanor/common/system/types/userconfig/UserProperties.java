/*
 * Holds one user's login, password, contact and business details and group names, and converts
 * them to and from an ObjectStateHolder. The constructor reads each "user_*" attribute into the
 * matching field through its setter, and toObjectStateHolder writes every field back under the
 * same keys. Groups are kept as a list in memory, but only one group name travels through the
 * holder in either direction, so a round trip keeps just the first group. Equality and hashing
 * depend on the user name alone, and clone gives the copy its own group list.
 */
package dortanor.common.system.types.userconfig;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class UserProperties extends UserDefinition implements Cloneable {

    /**
     * Unlike the other text fields, this has no default, so it stays null unless the holder
     * carries "user_password" or setPassword is called.
     */
    private String password;
    /**
     * Contact fields start as empty strings, so their getters return "" rather than null for a
     * user that was never loaded or set.
     */
    private String homeTelephone = "";
    private String mobile = "";
    private String address = "";
    private String email = "";
    private String webPage = "";

    /**
     * User's full name input
     */
    private String fullName = "";

    /**
     * User's job title input
     */
    private String jobTitle = "";

    /**
     * User's company input
     */
    private String company = "";

    /**
     * User's business telephone input
     */
    private String businessTelephone = "";

    /**
     * User's business fax input
     */
    private String businessFax = "";
    /**
     * Raw list of group name strings, replaced wholesale by setGroups and changed in place by
     * addGroup and removeGroup; it may hold duplicates.
     */
    private ArrayList groups = new ArrayList();

    public UserProperties() {
    }

    /**
     * The login attribute is read without a null check, while every other attribute is optional: a
     * missing one leaves the field at its default. A present attribute's getStringValue result is
     * stored as returned, and the password alone is taken through getValue with a cast to String.
     */
    public UserProperties(ObjectStateHolder objectSH) throws DortanorIllegalParameterException {

        // Load the UCMDB ID
        setId(objectSH.getCmdbObjectId());

        AttributeStateHolder attrName = objectSH.getAttribute("user_login");
        String name = attrName.getStringValue();
        setName(name);

        AttributeStateHolder attrPassword = objectSH.getAttribute("user_password");
        if (attrPassword != null) {
            password = (String) attrPassword.getValue();
        }

        AttributeStateHolder attrFullName = objectSH.getAttribute("user_fullname");
        if (attrFullName != null) {
            String fullName = attrFullName.getStringValue();
            setFullName(fullName);
        }

        AttributeStateHolder attrJobTitle = objectSH.getAttribute("user_jobtitle");
        if (attrJobTitle != null) {
            String jobTitle = attrJobTitle.getStringValue();
            setJobTitle(jobTitle);
        }

        AttributeStateHolder attrCompany = objectSH.getAttribute("user_company");
        if (attrCompany != null) {
            String company = attrCompany.getStringValue();
            setCompany(company);
        }

        AttributeStateHolder attrBusinessTel = objectSH.getAttribute("user_telbusiness");
        if (attrBusinessTel != null) {
            String businessTel = attrBusinessTel.getStringValue();
            setBusinessTelephone(businessTel);
        }

        AttributeStateHolder attrBusinessFax = objectSH.getAttribute("user_businessfax");
        if (attrBusinessFax != null) {
            String businessFax = attrBusinessFax.getStringValue();
            setBusinessFax(businessFax);
        }

        AttributeStateHolder attrHomeTel = objectSH.getAttribute("user_telhome");
        if (attrHomeTel != null) {
            String homeTel = attrHomeTel.getStringValue();
            setHomeTelephone(homeTel);
        }

        AttributeStateHolder attrMobile = objectSH.getAttribute("user_mobile");
        if (attrMobile != null) {
            String mobile = attrMobile.getStringValue();
            setMobile(mobile);
        }

        AttributeStateHolder attrAddress = objectSH.getAttribute("user_address");
        if (attrAddress != null) {
            String address = attrAddress.getStringValue();
            setAddress(address);
        }

        AttributeStateHolder attrEMail = objectSH.getAttribute("user_email");
        if (attrEMail != null) {
            String eMail = attrEMail.getStringValue();
            setEMail(eMail);
        }

        AttributeStateHolder attrWeb = objectSH.getAttribute("user_webpageaddress");
        if (attrWeb != null) {
            String webPage = attrWeb.getStringValue();
            setWebPage(webPage);
        }

        AttributeStateHolder attrGroup = objectSH.getAttribute("user_groupname");
        if (attrGroup != null) {
            // Only a single group is stored on the object
            String group = attrGroup.getStringValue();
            if (group != null) {
                // A group attribute whose value is null leaves the list empty, not holding a null
                // entry.
                setGroups(new String[] { group });
            }
        }
    }

    public String getPassword() {
        return password;
    }

    public String getHomeTelephone() {
        return homeTelephone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getEMail() {
        return email;
    }

    public String getWebPage() {
        return webPage;
    }

    /**
     * Get user's full name
     * @see #setFullName(String)
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Get user's job title
     * @see #setJobTitle(String)
     */
    public String getJobTitle() {
        return jobTitle;
    }

    /**
     * Get user's company
     * @see #setCompany(String)
     */
    public String getCompany() {
        return company;
    }

    /**
     * Get user's business telephone
     * @see #setBusinessTelephone(String)
     */
    public String getBusinessTelephone() {
        return businessTelephone;
    }

    /**
     * Get user's busines fax number
     * @see #setBusinessFax(String)
     */
    public String getBusinessFax() {
        return businessFax;
    }

    /**
     * Returns a new array sized to the list on each call, so changing the array does not change
     * the stored groups; with no groups it is an empty array, not null.
     */
    public String[] getGroups() {
        return (String[]) groups.toArray(new String[groups.size()]);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHomeTelephone(String homeTelephone) {
        this.homeTelephone = homeTelephone;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEMail(String email) {
        this.email = email;
    }

    public void setWebPage(String webPage) {
        this.webPage = webPage;
    }

    /**
     * Set user's full name
     * @see #getFullName()
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Set user's job title
     * @see #getJobTitle()
     */
    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * Set user's company
     * @see #getCompany()
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Set user's business telephone
     * @see #getBusinessTelephone()
     */
    public void setBusinessTelephone(String businessTelephone) {
        this.businessTelephone = businessTelephone;
    }

    /**
     * Set user's business fax
     * @see #getBusinessFax()
     */
    public void setBusinessFax(String businessFax) {
        this.businessFax = businessFax;
    }

    /**
     * Copies the given names into a fresh ArrayList, so later writes to the caller's array do not
     * reach this object; a null array makes Arrays.asList throw NullPointerException.
     */
    public void setGroups(String[] groups) {
        this.groups = new ArrayList(Arrays.asList(groups));
    }

    /**
     * Uses ArrayList.remove(Object), which removes only the first entry equal to the argument and
     * returns false when none matches.
     */
    public boolean removeGroup(String group) {
        return groups.remove(group);
    }

    /**
     * Appends without checking, so adding an existing name leaves it in the list twice.
     */
    public void addGroup(String group) {
        groups.add(group);
    }

    /**
     * Builds a fresh holder from the current fields and returns it; any exception raised while
     * building makes the method return null, so callers need to check the result.
     */
    public ObjectStateHolder toObjectStateHolder() {
        try {
            String name = getName();
            AttributeStateHolder attrName = new AttributeStateHolder("user_login", name);

            // The password is written even when it is null, so the holder always carries this key.
            AttributeStateHolder attrPassword = new AttributeStateHolder("user_password", getPassword(), 0);

            // User's full name
            String fullName = getFullName();
            AttributeStateHolder attrFullName = new AttributeStateHolder("user_fullname", fullName, 0);

            // User's job title
            String jobTitle = getJobTitle();
            AttributeStateHolder attrJobTitle = new AttributeStateHolder("user_jobtitle", jobTitle, 0);

            // User's company
            String company = getCompany();
            AttributeStateHolder attrCompany = new AttributeStateHolder("user_company", company, 0);

            // User's business telephone
            String businessTel = getBusinessTelephone();
            AttributeStateHolder attrBusinessTel = new AttributeStateHolder("user_telbusiness", businessTel, 0);

            // User's business fax
            String businessFax = getBusinessFax();
            AttributeStateHolder attrBusinessFax = new AttributeStateHolder("user_businessfax", businessFax, 0);

            String homeTel = getHomeTelephone();
            AttributeStateHolder attrHomeTel = new AttributeStateHolder("user_telhome", homeTel, 0);

            String mobile = getMobile();
            AttributeStateHolder attrMobile = new AttributeStateHolder("user_mobile", mobile, 0);

            String address = getAddress();
            AttributeStateHolder attrAddress = new AttributeStateHolder("user_address", address, 0);

            String eMail = getEMail();
            AttributeStateHolder attrEMail = new AttributeStateHolder("user_email", eMail, 0);

            String webPage = getWebPage();
            AttributeStateHolder attrWeb = new AttributeStateHolder("user_webpageaddress", webPage, 0);

            ObjectStateHolder objectSH = new ObjectStateHolder("user", 6);
            objectSH.setAttribute(attrName);
            objectSH.setAttribute(attrPassword);
            objectSH.setAttribute(attrFullName);
            objectSH.setAttribute(attrJobTitle);
            objectSH.setAttribute(attrCompany);
            objectSH.setAttribute(attrBusinessTel);
            objectSH.setAttribute(attrBusinessFax);
            objectSH.setAttribute(attrHomeTel);
            objectSH.setAttribute(attrMobile);
            objectSH.setAttribute(attrAddress);
            objectSH.setAttribute(attrEMail);
            objectSH.setAttribute(attrWeb);

            // With groups ["admins", "ops"] only "admins" is written; loading that holder back
            // through the constructor yields a one-element group list.
            String[] group = getGroups();
            // Only the first group is stored; without groups the attribute is set to null
            if (group != null && group.length > 0) {
                AttributeStateHolder attrGroup = new AttributeStateHolder("user_groupname", group[0], 0);
                objectSH.setAttribute(attrGroup);
            }
            else {
                AttributeStateHolder attrGroup = new AttributeStateHolder("user_groupname", null, 0);
                objectSH.setAttribute(attrGroup);

            }
            return objectSH;
        }
        catch (Exception exception) {
        }
        return null;
    }

    /**
     * Every field is printed, the password included, and each group is followed by a semicolon:
     * groups "a" and "b" give "[groups = a;b;]".
     */
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("[name = " + name + "] ");
        strBuffer.append("[password = " + password + "] ");
        strBuffer.append("[home telephone = " + homeTelephone + "] ");
        strBuffer.append("[mobile = " + mobile + "] ");
        strBuffer.append("[address = " + address + "] ");
        strBuffer.append("[e-mail = " + email + "] ");
        strBuffer.append("[web page = " + webPage + "] ");
        strBuffer.append("[full name = " + fullName + "] ");
        strBuffer.append("[job title = " + jobTitle + "] ");
        strBuffer.append("[company = " + company + "] ");
        strBuffer.append("[business fax = " + businessFax + "] ");
        strBuffer.append("[business telephone = " + businessTelephone + "] ");

        strBuffer.append("[groups = ");
        for (Iterator itertor = groups.iterator(); itertor.hasNext(); ) {
            strBuffer.append(itertor.next() + ";");
        }
        strBuffer.append("]");
        return strBuffer.toString();
    }

    /**
     * Only the user name is compared, so two objects with the same login but different contact
     * details or groups are equal.
     */
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof UserProperties)) {
            return false;
        }
        return ((UserProperties) o).getName().equals(getName());
    }

    /**
     * Hashes the inherited name field, matching equals, which also looks only at the name.
     */
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * super.clone copies the fields, so the String values are shared; the group list alone is
     * replaced by a copy, so adding or removing groups on the clone leaves the original unchanged.
     */
    public Object clone() {
        UserProperties up = null;
        up = (UserProperties) super.clone();
        if (up.groups != null) {
            up.groups = (ArrayList) up.groups.clone();
        }
        return up;
    }
}
