package com.selrivan.adsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selrivan.adsdk.AdTestSupport;
import com.selrivan.adsdk.Bean.Ad;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends AdTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parseAdResponseReadsFullAnswerAndLeavesAdOnBrokenOnes() {
		Ad ad = new Ad();
		AdUtils.parseAdResponse("{\"seatbid\":[{\"bid\":[{\"adm\":[\"http://x/a.png\",\"http://x/b.png\"],"
				+ "\"ext\":{\"ldp\":\"http://x/land\",\"landingShowType\":1,\"pm\":[\"http://x/pm1\",\"http://x/pm2\"],"
				+ "\"cm\":[\"http://x/cm\"]}}]}]}", ad);
		assertEquals("http://x/a.png", ad.getImgShowUrl());
		assertEquals("http://x/land", ad.getLandingPageUrl());
		assertEquals(Arrays.asList("http://x/pm1", "http://x/pm2"), ad.getPm());
		assertEquals(Arrays.asList("http://x/cm"), ad.getCm());

		for (String broken : new String[] {"", "not json", "{}", "{\"seatbid\":[{\"bid\":[{\"adm\":[]}]}]}"}) {
			Ad untouched = new Ad();
			AdUtils.parseAdResponse(broken, untouched);
			assertNull(untouched.getImgShowUrl());
			assertNull(untouched.getLandingPageUrl());
		}
		// no ext: the image is taken, landing and tracking stay unset
		Ad partial = new Ad();
		AdUtils.parseAdResponse("{\"seatbid\":[{\"bid\":[{\"adm\":[\"http://x/a.png\"]}]}]}", partial);
		assertEquals("http://x/a.png", partial.getImgShowUrl());
		assertNull(partial.getLandingPageUrl());
		assertNull(partial.getPm());
	}

	private boolean valid(byte[] head) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), head);
		return AdUtils.isValidImage(f.getPath());
	}

	@Test
	public void isValidImageChecksTheHeader() throws Exception {
		assertTrue(valid(png()));
		assertTrue(valid(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F'}));
		assertTrue(valid("GIF87a\1\0".getBytes("US-ASCII")));
		assertTrue(valid("GIF89a\1\0".getBytes("US-ASCII")));
		assertFalse(valid("<html>not an image</html>".getBytes("US-ASCII")));
		assertFalse(AdUtils.isValidImage(new File(tmp.getRoot(), "missing.png").getPath()));
	}

	@Test
	public void requestJsonCarriesManifestMetaData() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("", DeviceUtils.getMetaData(c, "NO_SUCH_KEY"));
		Ad ad = new Ad();
		ad.setDspAdPlacementID(DeviceUtils.getMetaData(c, "SPACE_ID_BANNER"));
		ad.setDspAdType(8);
		JSONObject imp = new JSONObject(AdUtils.buildAdRequestJson(c, ad)).getJSONArray("Imp").getJSONObject(0);
		assertEquals("adawallpaper_appkey", imp.getString("AppKey"));
		assertEquals("space_banner", imp.getString("AdPlacementID"));
		assertEquals(8, imp.getJSONObject("property").getInt("AdType"));
	}

	@Test
	public void requestJsonKeepsOneRandomDeviceIdWithoutImei() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String did = new JSONObject(AdUtils.buildAdRequestJson(c, new Ad())).getJSONObject("Device").getString("did");
		assertNotEquals("00000000000AAAA", did);
		assertEquals(did, c.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("IMEI", null));
		assertEquals(did, new JSONObject(AdUtils.buildAdRequestJson(c, new Ad())).getJSONObject("Device").getString("did"));
	}

	@Test
	public void downloadImageDownloadsOnceThenUsesTheCache() throws Exception {
		byte[] image = png();
		server.putFile("/dl.png", image, "image/png");
		String name = AdUtils.md5("dl" + System.nanoTime()) + ".png";
		assertTrue(ImageDownloader.downloadImage(name, "http://ssp.adserver.example/dl.png"));
		assertArrayEquals(image, Files.readAllBytes(new File(ImageDownloader.imageDir + name).toPath()));
		assertTrue(ImageDownloader.downloadImage(name, "http://ssp.adserver.example/dl.png"));
		assertEquals(1, server.requests().size());

		assertFalse(ImageDownloader.downloadImage("gone.png", "http://ssp.adserver.example/gone.png"));
		assertFalse(new File(ImageDownloader.imageDir + "gone.png").exists());
	}

	@Test
	public void downloadImageCutOffLeavesNoFile() throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = ss.accept()) {
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\nGIF89a".getBytes("US-ASCII"));
			} catch (Exception e) {
			}
		}).start();
		String name = "cut" + System.nanoTime() + ".gif";
		assertFalse(ImageDownloader.downloadImage(name, "http://127.0.0.1:" + ss.getLocalPort() + "/cut.gif"));
		assertFalse(new File(ImageDownloader.imageDir + name).exists());
		ss.close();
	}
}
