package dortanor.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this class presents a range this can be an range of ip's or an range of network
 */
public class Range
{
    /**
     * Octet bounds: -2 means not set, -1 means the octet was '*' until isRangeValid turns it into
     * 0 to 255.
     */
    public int aend = -2, bend = -2, cend = -2, dend = -2;
    public int astart = -2, bstart = -2, cstart = -2, dstart = -2;

    private String range = null;
    private String endIp = null;
    private String startIp = null;

    /**
     * Numeric forms of the ends; -2 means not computed, which the range tests reject.
     */
    private long _endIp = -2;
    private long _startIp = -2;

    /**
     * Builds a range from numeric ends; the order of the ends is not checked.
     */
    public Range(long startIp, long endIp)
            throws Exception
    {
        this._startIp = startIp;
        this._endIp = endIp;
        this.startIp = IPUtil.formatLongToIp(startIp);
        this.endIp = IPUtil.formatLongToIp(endIp);
        this.range = new StringBuffer().append(this.startIp).append("-").append(this.endIp).toString();
    }


    /**
     * constructor should get it's range as a string
     * the range can be as follows
     * range -> startIP
     * range -> startIP - endIP
     */
    public Range(String _range, boolean representIP)
            throws Exception {

        // In IP mode only the first dotted quad is taken and only the start is set, so _endIp
        // stays -2 and the range tests on this object throw.
        if (representIP) {
            range = _range;

            Pattern p = Pattern.compile("((\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+))");
            Matcher m = p.matcher(_range);
            boolean matchFound = m.find();
            if (matchFound) {
                this.startIp = m.group(1);
                this._startIp = IPUtil.parseIpToLong(startIp);
            } else {
                throw new Exception("Wrong ip definition, regular expression has no matches in : " + _range);
            }
        } else {
            //it is a range


            //we need to find starip - endip , startip-*

            range = _range;

            // The first octet must be digits; the other three may be '*', as in "10.0.*.*".
            Pattern p = Pattern.compile("((\\d+)\\.(\\d+|\\*)\\.(\\d+|\\*)\\.(\\d+|\\*))");
            Matcher m = p.matcher(_range);
            boolean matchFound = m.find();
            if (matchFound) {

                this.startIp = m.group(1);
                try {
                    astart = Integer.parseInt(m.group(2));
                    if (m.group(3).indexOf("*") != -1) {
                        bstart = -1;
                    }
                    else {
                        bstart = Integer.parseInt(m.group(3));
                    }
                    if (m.group(4).indexOf("*") != -1) {
                        cstart = -1;
                    }
                    else {
                        cstart = Integer.parseInt(m.group(4));
                    }
                    if (m.group(5).indexOf("*") != -1) {
                        dstart = -1;
                    }
                    else {
                        dstart = Integer.parseInt(m.group(5));
                    }
                }
                catch (java.lang.NumberFormatException e) {
                    throw new Exception("Wrong range definition: " + this.range + ", " + e.getMessage());
                }

                matchFound = m.find();
                if (matchFound) {
                    this.endIp = m.group(1);
                    try {
                        aend = Integer.parseInt(m.group(2));
                        if (m.group(3).indexOf("*") != -1) {
                            bend = -1;
                        }
                        else {
                            bend = Integer.parseInt(m.group(3));
                        }
                        if (m.group(4).indexOf("*") != -1) {
                            cend = -1;
                        }
                        else {
                            cend = Integer.parseInt(m.group(4));
                        }
                        if (m.group(5).indexOf("*") != -1) {
                            dend = -1;
                        }
                        else {
                            dend = Integer.parseInt(m.group(5));
                        }
                    }
                    catch (java.lang.NumberFormatException e) {
                        throw new Exception("Wrong range definition: " + this.range + ", " + e.getMessage());
                    }
                }

                // Validation also fills _startIp and _endIp, so the range tests depend on this
                // call.
                isRangeValid();

            }
            else {
                throw new Exception("Wrong range definition, regular expression has no matches in range: " + _range);
            }

        }


    }//end of Range(String, boolean)

    public String toString() {

        String _newLine = "\n";
        StringBuffer sb = new StringBuffer(_newLine);
        {
            sb.append("range: ").append(range);
            sb.append("\n\tstartIp = ").append(startIp);
            sb.append("\n\tstartIp = ").append(_startIp);
            sb.append("\n\tendIp = ").append(endIp);
            sb.append("\n\tendIp = ").append(_endIp);
        }

        return sb.toString();
    }//end of public String toString()


    /*************************************************
     *
     *                PUBLIC Methods
     *
     ************************************************/
    public boolean isIpInRange(Range r) throws Exception{
        if ( this._startIp != -2 && this._endIp != -2 ){

            long _l = r._startIp;
            if ( _l >= this._startIp && _l <= this._endIp ){
                return true;
            }//end of if ( _l >= this._startIp && _l <= this._endIp )
            else{
                return false;
            }//end of else

        }//end of if ( this._startIp != -2 && this._endIp != -2 )
        else{
            throw new Exception("this range has no start or end ip's: " + toString());
        }//end of else
    }//end of public boolean isIpInRange(Range)


    public boolean isRangeOverlap(Range r) throws Exception{
        if ( this._startIp != -2 && this._endIp != -2 ){
            if ( !(r._startIp != -2 && r._endIp != -2) ){
                throw new Exception("input range has no start or end ip's: " + r.toString());
            }//end of if ( !(r._startIp != -2 && r._endIp != -2) )

            long _l_end = r._endIp;
            long _l_start = r._startIp;
            // Closed intervals overlap when each starts before the other ends; 1-5 and 5-9
            // overlap.
            if ( _l_end >= this._startIp && _l_start <= this._endIp ){
                return true;
            }//end of if ( _l_end >= this._startIp && _l_start <= this._endIp )
            else{
                return false;
            }//end of else
        }//end of if ( this._startIp != -2 && this._endIp != -2 )
        else{
            throw new Exception("this range has no start or end ip's: " + toString());
        }//end of else
    }//end of public boolean isRangeOverlap(Range)


    /**
     * judge this range
     * set the _Start and _end IP's
     */
    public boolean isRangeValid() throws Exception{
        // Without '*' an explicit end-ip is required and must not be below the start.
        if ( startIp.indexOf("*") == -1 ){
            // startIP does not have  an asterisk (*) character.
            // lest check if the endIp has value
           this._startIp = IPUtil.parseIpToLong(this.startIp);

           if ( endIp != null ){

                try{
                   this._endIp = IPUtil.parseIpToLong(this.endIp);
                } catch ( Exception e ){
                    throw new Exception(e.getMessage() + ", '*' is prohibited here." );
                }//end of try - catch

                if ( this._endIp < this._startIp ){
                    throw new Exception("start-ip (" + this.startIp + ") is bigger than end-ip (" + this.endIp + ").");
                }//end of if ( this._endIp < this._startIp )
           }else{
                throw new Exception("end-ip is mandatory: " + this.range );
           }//end of else
        }
        else {
            // startIP has an asterisk (*) character.
			// get the logical start and end by replacing * with 0 and 255

            /*
            * 10.*.*.* is valid
            * 10.0.*.* is valid
            * 10.0.0.* is valid
            *
            * 10.*.0.* is NOT valid
            * 10.*.0.0 is NOT valid
            */

            //it is possible to have asterisks only in the end (42.0.*.*) follow fail the 42.*.*.0
            if(  (((this.bstart==-1)&&((this.cstart!=-1)||(this.dstart!=-1))) || ((this.cstart==-1)&&(this.dstart!=-1)))){
                throw new Exception("asterisks ('*') must be consecutive: " + this.startIp );
            }

            // check that end-ip does not have asterisks
            if ( this.endIp != null ){
                if ( this.endIp.indexOf("*") != -1) {
                    throw new Exception("end-ip should not include '*': " + this.endIp );
                }
            }


            if (this.aend==-2) this.aend=this.astart;
            if (this.bend==-2) this.bend=this.bstart;
            if (this.cend==-2) this.cend=this.cstart;
            if (this.dend==-2) this.dend=this.dstart;

            //an asterisk octet spans 0 to 255
            if ( this.bstart == -1 ){
                this.bstart = 0;
                this.bend = 255;
            }
            if ( this.cstart == -1 ){
                this.cstart = 0;
                this.cend = 255;
            }
            if ( this.dstart == -1 ){
                this.dstart = 0;
                this.dend = 255;
            }

            // generate the starts and end ip's
            this.startIp = astart+"."+bstart+"."+cstart+"."+dstart;
            this.endIp   = aend+"."+bend+"."+cend+"."+dend;

            // asign the long values
            this._startIp =   IPUtil.parseIpToLong(this.startIp);
            this._endIp   =   IPUtil.parseIpToLong(this.endIp);


            // now we check if the endIP is bigger than start ip
            if ( this._endIp < this._startIp ){
                throw new Exception("start-ip (" + this.startIp + ") is bigger than end-ip (" + this.endIp + ").");
            }//end of if ( this._endIp < this._startIp )


        }//end of else startIp has '*'

        return true;
    }//end of public boolean isRangeValid()

    public String getStartIP(){
        return startIp;
    }

    public String getEndIP(){
        return endIp;
    }

    /**
     * The order is lowest octet first: d, c, b, then a, each as start then end.
     */
    public int[] getOctetRange(){
        return new int[]{dstart,dend,cstart,cend,bstart,bend,astart,aend};
    }

    /**
     *
     * @return dstart-dend, cstart-cend, bstart-bend, astart-aend
     */
    public String getOctetRangeAsString(){
        return new StringBuffer()
        .append("").append(dstart)
        .append("-").append(dend)
        .append(", ").append(cstart)
        .append("-").append(cend)
        .append(", ").append(bstart)
        .append("-").append(bend)
        .append(", ").append(astart)
        .append("-").append(aend)
        .toString();
    }

}//end of public class Range
