package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The server's own rules that the app's account, box, licence and scanner jobs rest on. */
public class ReplacementServerTest {
	static ReplacementServer server;
	static SSLContext trustAll;

	@BeforeClass
	public static void start() throws Exception {
		server = new ReplacementServer(0, new File("target/server-test"), 60);
		server.start();
		trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void accountRulesAndRecovery() throws Exception {
		String pin1 = ReplacementServer.mainPinOf("a@example.com", "1234");
		String pin2 = ReplacementServer.mainPinOf("a@example.com", "5678");
		assertEquals("{\"result\":1}", post(null, "action", "submit_email", "email", "a@example.com", "main_pin", pin1,
				"old_pin", "", "second_pin", "1111222233334444", "hashed_password", "1111-2222"));
		// the same e-mail with another PIN is refused; with the right PIN it signs in
		assertEquals("{\"result\":-1}", post(null, "action", "submit_email", "email", "a@example.com", "main_pin", pin2, "old_pin", ""));
		assertEquals("{\"result\":2}", post(null, "action", "submit_email", "email", "a@example.com", "main_pin", pin1,
				"old_pin", "", "second_pin", "1111222233334444", "hashed_password", "1111-2222"));
		// a PIN change needs the raw old PIN; afterwards only the new main_pin works
		assertEquals("{\"result\":2}", post(null, "action", "submit_email", "email", "a@example.com", "main_pin", pin2,
				"old_pin", "1234", "second_pin", "5555666677778888", "hashed_password", "5555-6666"));
		assertEquals("", post(null, "action", "get_info", "email", "a@example.com", "main_pin", pin1));

		assertEquals("0", post(null, "action", "forget_password", "email", "a@example.com", "second_pin", "1111222233334444"));
		assertEquals("1", post(null, "action", "forget_password", "email", "a@example.com", "second_pin", "5555666677778888"));
		assertTrue(server.outbox().get(server.outbox().size() - 1).contains("5555-6666"));

		// licence: no trial, free type, not enabled, no activation
		assertEquals("{\"trial_datetime\":0,\"slot_now\":0,\"slot_all\":5,\"type\":0,\"enabled\":0}",
				post(null, "action", "get_info", "email", "a@example.com", "main_pin", pin2));
		assertEquals("{\"result\":0}", post(null, "action", "activate_paid", "atype", "1", "email", "a@example.com",
				"main_pin", pin2, "token", "t", "payload", "p"));
	}

	@Test
	public void boxStoredListedAndDeletedWithItsFile() throws Exception {
		String pin = ReplacementServer.mainPinOf("b@example.com", "2468");
		post(null, "action", "submit_email", "email", "b@example.com", "main_pin", pin, "old_pin", "");
		byte[] file = { 0, 1, (byte) 0xff, 13, 10, 45, 45 };
		String put = post(file, "action", "put_box", "id", "0", "content", "Q0lQSEVS", "email", "b@example.com",
				"main_pin", pin, "imei", "dev1");
		int id = Integer.parseInt(put.replaceAll("\\D", ""));
		assertTrue(id > 0);
		assertTrue(post(null, "action", "get_box", "email", "b@example.com", "main_pin", pin)
				.matches("\\{\"counter\":1,\"box\":\\[\\{\"id\":" + id + ",\"datetime\":\\d+,\"imei\":\"dev1\",\"content\":\"Q0lQSEVS\"\\}\\]\\}"));
		assertEquals("{\"counter\":-1}", post(null, "action", "get_box", "email", "b@example.com", "main_pin", "x"));
		String hash = sha1hex(id + "b@example.com");
		assertArrayEquals(file, get("aes_storage/" + hash));

		assertEquals("{\"result\":1}", post(null, "action", "delete_box", "id", "" + id, "email", "b@example.com", "main_pin", pin));
		assertFalse(new File("target/server-test/aes_storage/" + hash).exists());
		assertEquals("{\"counter\":0,\"box\":[]}", post(null, "action", "get_box", "email", "b@example.com", "main_pin", pin));
	}

	@Test
	public void votesMakeReputationAndDatabaseIsCrlf() throws Exception {
		post(null, "action", "do", "package", "com.example.x", "md5", "AB", "version", "1", "vote", "1", "imei", "d1");
		post(null, "action", "do", "package", "com.example.x", "md5", "AB", "version", "1", "vote", "2", "imei", "d2");
		post(null, "action", "do", "package", "com.example.x", "md5", "AB", "version", "1", "vote", "1", "imei", "d2");
		assertEquals("{\"has_report\":1,\"confidence\":100,\"slow_confidence\":0,\"power_confidence\":0,\"verified\":0}",
				post(null, "action", "get", "package", "com.example.x", "md5", "AB", "version", "1", "imei", "d1"));
		assertTrue(post(null, "action", "get", "package", "com.example.x", "md5", "AB", "version", "1", "imei", "d3")
				.startsWith("{\"has_report\":0,"));

		String[] db = new String(get("virus_db2?attredirects=0&d=1"), StandardCharsets.UTF_8).split("\r\n");
		assertTrue(db.length > 2 && String.join("|", db).contains("8@Eicar.Test#PKG:com.example.eicar|"));
	}

	private static String post(byte[] file, String... kv) throws Exception {
		HttpsURLConnection c = open("");
		c.setDoOutput(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (file == null) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			for (int i = 0; i < kv.length; i += 2)
				body.write(((i > 0 ? "&" : "") + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8")).getBytes());
		} else {
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			for (int i = 0; i < kv.length; i += 2)
				body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes());
			body.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n".getBytes());
			body.write(file);
			body.write("\r\n--XyZ--\r\n".getBytes());
		}
		try (OutputStream os = c.getOutputStream()) {
			body.writeTo(os);
		}
		return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
	}

	private static byte[] get(String path) throws Exception {
		return read(open(path).getInputStream());
	}

	private static HttpsURLConnection open(String path) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setSSLSocketFactory(trustAll.getSocketFactory());
		c.setHostnameVerifier((h, s) -> true);
		return c;
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	private static String sha1hex(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes()))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
