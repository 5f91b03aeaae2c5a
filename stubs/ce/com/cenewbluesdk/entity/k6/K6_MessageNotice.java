// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): a phone notification or
// incoming call shown on the watch (getSendHelper().sendMessage).
package ce.com.cenewbluesdk.entity.k6;

public class K6_MessageNotice {

    /** Type 1 is an incoming call; 2..13 are message sources, 13 "other". */
    public static final byte TYPE_CALL = 1;
    public static final byte TYPE_OTHER = 13;

    public final String title;
    public final String content;
    public final byte type;

    public K6_MessageNotice(String title, String content, byte type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }
}
