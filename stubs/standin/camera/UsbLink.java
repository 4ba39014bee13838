// The camera's end of a USB cable, for the camera stand-ins (no camera exists here): the host's
// USB part (src/test) hands it what the phone's bulk transfers carry, by interface id and
// endpoint address.
package standin.camera;

public interface UsbLink {
    /** Takes the bytes that the phone writes to an OUT endpoint. */
    void fromPhone(int interfaceId, int endpointAddress, byte[] data, int offset, int length);

    /**
     * Fills buffer with the camera's next bytes for an IN endpoint, waiting up to timeoutMs.
     * Returns how many bytes it wrote, or -1 when nothing came in time.
     */
    int toPhone(int interfaceId, int endpointAddress, byte[] buffer, int offset, int length, int timeoutMs);
}
