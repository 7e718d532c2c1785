/*
 * Runs HttpVerifyThread against a local StoreServer, which echoes the posted form along with the
 * session and agent headers. Each test parses that echo as a query string and checks its fields.
 */
package jp.belmeria.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.net.ServerSocket;

import jp.belmeria.stubs.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpVerifyThreadTest
{
	/**
	 * The space and '&' in productId would split or alter the echoed form unless the thread
	 * encodes them.
	 */
	private static final String DATA = "{\"orderId\":\"1.2\",\"productId\":\"jp.belmeria.gem 100&more\"}";

	private StoreServer server;

	@Before
	public void start() throws Exception
	{
		server = new StoreServer();
	}

	@After
	public void stop()
	{
		server.stop();
	}

	private static String verify(String callbackUrl, String userAgent) throws InterruptedException
	{
		HttpVerifyThread thread = new HttpVerifyThread();
		thread.SetParam(callbackUrl, "jp.belmeria.", "session=1", "gem_100", userAgent);
		thread.SetData(DATA, "c2lnbg+/=");
		thread.start();
		// The bounded join plus the isAlive check make a hung request fail the test instead of
		// returning a half-set result.
		thread.join(20000);
		assertFalse(thread.isAlive());
		return thread.getResult();
	}

	@Test
	public void postsPurchaseWithSessionAndAgent() throws Exception
	{
		Uri answer = Uri.parse("?" + verify(server.url(), "Game/1.0 (Android)"));

		assertEquals(DATA, answer.getQueryParameter("json"));
		assertEquals("c2lnbg+/=", answer.getQueryParameter("sign"));
		assertEquals("gem_100", answer.getQueryParameter("item_code"));
		assertEquals("jp.belmeria.", answer.getQueryParameter("prefix"));
		assertEquals("CakeCookie[SID]=session=1", answer.getQueryParameter("cookie"));
		assertEquals("session=1", answer.getQueryParameter("sid"));
		assertEquals("Game/1.0 (Android)", answer.getQueryParameter("user_agent"));
	}

	@Test
	public void missingAgentKeepsTheClientsOwn() throws Exception
	{
		for (String agent : new String[] {null, ""})
		{
			String sent = Uri.parse("?" + verify(server.url(), agent)).getQueryParameter("user_agent");
			// For a null or empty agent, the client's default Apache-HttpClient/ agent is expected
			// to be sent.
			assertTrue(sent, sent.startsWith("Apache-HttpClient/"));
		}
	}

	@Test
	public void failuresGiveEmptyOrNull() throws Exception
	{
		// A 404 path is expected to give "". A port taken and released at once has no listener, so
		// the refused connection should give null.
		assertEquals("", verify(server.url() + "/missing", "Game/1.0"));

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		assertNull(verify("http://127.0.0.1:" + closedPort, "Game/1.0"));
	}
}
