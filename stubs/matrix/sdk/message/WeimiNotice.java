// Stand-in for the chat SDK's notice (the SDK can't be had here): its kind, its object and the tag of the call it answers.
package matrix.sdk.message;

public class WeimiNotice {
    private final NoticeType noticeType;
    private final Object object;
    private final String withtag;
    private final String fileId;

    public WeimiNotice(NoticeType noticeType, Object object, String withtag) {
        this(noticeType, object, withtag, null);
    }

    public WeimiNotice(NoticeType noticeType, Object object, String withtag, String fileId) {
        this.noticeType = noticeType;
        this.object = object;
        this.withtag = withtag;
        this.fileId = fileId;
    }

    public NoticeType getNoticeType() {
        return noticeType;
    }

    public Object getObject() {
        return object;
    }

    public String getWithtag() {
        return withtag;
    }

    public String getFileId() {
        return fileId;
    }
}
