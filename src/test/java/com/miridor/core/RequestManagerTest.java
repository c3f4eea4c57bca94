/*
 * Runs RequestManager, built from a full URL, and RequestManager2, built from a name alone,
 * against the same server answers and records how each reports them. A 200 reply goes to success
 * with the data, and another code goes to a server error. Unreadable JSON or a failing request
 * goes to failure, no data or error, and a canceled request goes nowhere. Callbacks are written as
 * strings into got, RequestManager's first.
 */
package com.miridor.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miridor.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends TestSupport {
	private final List<String> got = new ArrayList<String>();

	/** Listener of both managers: writes each callback into got. */
	private class Calls implements RequestManager.ResponseListener, RequestManager2.ResponseCallback {
		public void onSuccess(Object data) { got.add("success " + data); }
		public void onFailure() { got.add("failure"); }
		public void onServerError(int code, Object data) { got.add("server " + code + " " + data); }
		public void onNoData() { got.add("nodata"); }
		public void onError(int code, String type, String message) { got.add("error " + code + " " + type + " " + message); }
	}

	/** Starts both managers on andmsg/name and returns their answers, RequestManager's first. */
	private List<String> ask(String name) throws Exception {
		// Each manager gets its own app_id query and k post value. The test waits for the first
		// answer before starting the second, so got's order is fixed.
		RequestManager m1 = new RequestManager("http://api.example/andmsg/" + name + ".php");
		m1.addQueryParam("app_id", "a1");
		m1.addPostParam("k", "v1");
		m1.execute(new Calls());
		await(() -> got.size() == 1);
		RequestManager2 m2 = new RequestManager2(name);
		m2.appendQuery("app_id", "a2");
		m2.addPostParam("k", "v2");
		m2.start(new Calls());
		await(() -> got.size() == 2);
		return got;
	}

	@Test
	public void code200GoesToSuccessWithData() throws Exception {
		server.setData("msg", "{\"a\":1}");
		assertEquals("[success {\"a\":1}, success {\"a\":1}]", ask("msg").toString());
		// The second logged request is RequestManager2's: it posts to the same /andmsg/<name>.php
		// path with its appended query and form body.
		assertEquals("POST api.example /andmsg/msg.php?app_id=a2", server.requests().get(1));
		assertEquals("k=v2", server.lastBody("/andmsg/msg.php"));
	}

	@Test
	public void otherCodeGoesToServerError() throws Exception {
		server.setError("msg", 403, "auth", "denied");
		// The same 403 reaches RequestManager as a code with null data, and RequestManager2 as
		// code, type and message.
		assertEquals("[server 403 null, error 403 auth denied]", ask("msg").toString());
	}

	@Test
	public void invalidJsonGoesToFailureOrNoData() throws Exception {
		server.setData("msg", "");// {"meta":{"code":200},"data":}
		assertEquals("[failure, nodata]", ask("msg").toString());
	}

	@Test
	public void malformedUrlGoesToFailureOrError() throws Exception {
		ask("a b");// the space throws in HttpPost
		assertEquals("failure", got.get(0));
		// RequestManager2 reports error code 1 with the exception's simple name and message.
		assertTrue(got.get(1), got.get(1).startsWith("error 1 IllegalArgumentException Illegal character"));
	}

	@Test
	public void wrongStatusesLeaveThePoolFree() throws Exception {
		server.setData("msg", "{}");
		// the '?' cuts ".php" off the path: the stand-in answers 404; two of them fill each client's pool
		assertEquals("[failure, nodata]", ask("none?").toString());
		// Clearing got between rounds keeps each ask's size waits counting from zero.
		got.clear();
		ask("none?");
		got.clear();
		// A normal request still succeeds after four 404 answers, so those answers did not leave
		// the pools full.
		assertEquals("[success {}, success {}]", ask("msg").toString());
	}

	@Test
	public void canceledRequestCallsNothing() throws Exception {
		server.setData("msg", "{}");
		RequestManager m1 = new RequestManager("http://api.example/andmsg/msg.php");
		m1.execute(new Calls());
		RequestManager2 m2 = new RequestManager2("msg");
		m2.start(new Calls());
		// wait (without running it) until both answers are queued on the main looper
		for (int i = 0; i < 1000 && server.requests().size() < 2; i++) Thread.sleep(10);
		Thread.sleep(300);
		m1.cancel();
		m2.cancel();
		// Running the looper after cancel shows the queued answers are dropped: both requests
		// reached the server, but no callback ran.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, server.requests().size());
		assertTrue(got.isEmpty());
	}
}
