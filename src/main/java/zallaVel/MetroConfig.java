package zallaVel;

/**
 * Settings that depend on the router's firmware.
 */
public class MetroConfig {
    /**
     * 1 when the router's status page carries &lt;sms_cnt&gt; (the newer firmware), else 0. Set
     * from UssdResponseParser.hasSmsCount each time the status is read. The newer firmware shows
     * styled titles, the bandwidth row, the list form of the about page and the retrying status
     * poll.
     */
    public static int labelWidth;
}
