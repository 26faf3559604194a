/*
 * Loads license.xml from the class path, checks its serial element against the key
 * CheckUtil.checkKey computes from the whole document, and keeps the parsed limits in one lazily
 * created shared instance. Callers get that instance through getInstance, then pass a check kind
 * and a current value to checkValidity, which sends it to a private comparison that throws a
 * license exception when a limit is passed. The limits are read once, at construction.
 */
package dortanor.server.security;

import dortanor.common.system.exceptions.DortanorLicenseException;
import dortanor.common.utils.CheckUtil;
import dortanor.common.utils.parser.DateParser;
import dortanor.server.adapters.AdapterUtils;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.io.InputStream;
import java.util.Date;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class licenseCheck {
    static Category cat  = Category.getInstance(licenseCheck.class.getName());
    public static final int PQL_CHECK = 1;
    public static final int EXPIRE_DATE_CHECK = 2;
    public static final int MAX_USER_CHECK = 3;

    private static Boolean Semaphore = new Boolean(true);
    private int maxPql;
    private java.util.Date expireDate;
    private int maxNumberOfUsers ;
    private String pathFinderVersion ;
    private String customerName ;
    private static licenseCheck ourInstance;

    /**
     * Get the license check instance
     * @return the instance
     * @throws dortanor.common.system.exceptions.DortanorLicenseException  in-case of invalid license
     */
    public static licenseCheck getInstance() throws DortanorLicenseException {
        // If construction throws, ourInstance stays null, so the next call tries the load again;
        // callers see every such failure as the license exception built from code 80001.
        try {
            synchronized(Semaphore) {
                if (ourInstance == null)
                    ourInstance = new licenseCheck();
            }
        } catch (Exception e) {
            throw ErrorMsgUtil.getLicenseException(80001);
        }
        return ourInstance;
    }

    private licenseCheck() throws DortanorLicenseException
    {
        try {
            // The file is looked up through the class loader of AdapterUtils.
            InputStream in = AdapterUtils.class.getClassLoader().getResourceAsStream("license.xml");
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(in);
            Element root = doc.getRootElement();
            Element serial = root.getChild("serial");
            String serialText = serial.getText();
            String check = CheckUtil.checkKey(doc);

            // The exception thrown here is caught just below and wrapped in a new
            // DortanorLicenseException.
            if (!check.equals(serialText))
                throw ErrorMsgUtil.getLicenseException(80001);

            // Limits are parsed only after the serial matches.
            initparams(root);

        } catch (Exception e) {
            throw new DortanorLicenseException(e);
        }
    }

    private void initparams(Element root) throws DortanorLicenseException{

        // Element names are matched exactly as written, "costomer_name" included; a missing
        // element makes getChild return null and getText throw, and a non-numeric limit makes
        // parseInt throw, either of which fails the whole load.
        Element costomer = root.getChild("costomer_name");
        this.customerName = costomer.getText();

        Element version = root.getChild("version");
        this.pathFinderVersion = version.getText();

        Element max_pqls = root.getChild("max_pqls");
        this.maxPql = Integer.parseInt(max_pqls.getText());

        Element expire_date = root.getChild("expire_date");
        String expire_dateVal = expire_date.getText();
        // The literal "never" leaves expireDate null, which checkExpireDate treats as no expiry.
        if(expire_dateVal.equals("never"))
            this.expireDate = null;
        else
            this.expireDate = DateParser.parse(expire_dateVal);


        Element max_users = root.getChild("max_users");
        this.maxNumberOfUsers = Integer.parseInt(max_users.getText());
    }

    public String toString(){
        String s =   "customerName=" + customerName +" pathFinderVersion=" + pathFinderVersion +
                " maxPql=" + maxPql + " expireDate=" + expireDate + " maxNumberOfUsers=" + maxNumberOfUsers ;
        return s;
    }

    private void checMaxUsers(int currentUsers) throws DortanorLicenseException {
        // The limit itself is allowed: with maxNumberOfUsers 10, a count of 10 passes and 11
        // throws.
        if (currentUsers>maxNumberOfUsers)
            throw ErrorMsgUtil.getLicenseException(80003 , String.valueOf(maxNumberOfUsers));
    }

    private void checkMaxPql(int currentPqlNumber) throws DortanorLicenseException {
        if (currentPqlNumber>maxPql)
            throw ErrorMsgUtil.getLicenseException(80004, String.valueOf(maxPql));
    }


    private void checkExpireDate(Date currentDate) throws DortanorLicenseException {
        if (expireDate!= null)
        if (expireDate.before(currentDate))
            throw ErrorMsgUtil.getLicenseException(80002, expireDate.toString());
    }

    /**
     * A kind that matches no case returns without any check; the count checks cast data to Integer
     * and the expiry check casts it to Date, so any other type throws ClassCastException.
     */
    public void checkValidity(int componenet, Object data) throws DortanorLicenseException {
        switch (componenet){
            case PQL_CHECK:
                checkMaxPql(((Integer)data).intValue());
                break;
            case EXPIRE_DATE_CHECK:
                checkExpireDate((Date)data);
                break;
            case MAX_USER_CHECK:
                checMaxUsers(((Integer)data).intValue());
                break;

        }
    }
}
