/*
 * Carries the four strings of one progress message from a worker to ScanHandler. location and
 * label fill the detail text, progress the percent text, and count the scanned count.
 */
package gpc.myweb.hinet.net.APKSecure;

final class ScanItem {
    final Security owner;

    public String location = "";
    public String progress = "";
    public String label = "";
    public String count = "";

    public ScanItem(Security owner, String location, String progress, String label, String count) {
        this.owner = owner;
        this.location = location;
        this.progress = progress;
        this.label = label;
        this.count = count;
    }
}
