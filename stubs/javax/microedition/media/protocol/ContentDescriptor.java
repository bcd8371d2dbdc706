/*
 * Stand-in for javax.microedition.media.protocol.ContentDescriptor (MMAPI, JSR 135), which
 * MicroEmulator 2.0.4 lacks and no registry serves. Only the members the game calls.
 */
package javax.microedition.media.protocol;

public class ContentDescriptor {

    private final String contentType;

    public ContentDescriptor(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
