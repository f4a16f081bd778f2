package obvario.technique;

/** One entry of the cloud box, as the server lists it and as the list shows it. */
public class BoxRecord {
	public int id;
	public long timeMillis;
	public String imei;
	public String dateText;
	public String title;
	public int type;
	public boolean strong;
	public String[] lines;
	public byte[] content;
}
