package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	GameServer server;
	Phone phone;

	@Before
	public void setUp() throws Exception {
		server = Phone.serve();
		phone = new Phone("01011112222");
		phone.launch();
		// waitFor polls in 20 ms steps of real time for up to 3 s, running the main looper between
		// polls.
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainMenu, 3000));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void launchShowsMainMenuAndTheTerms() {
		assertTrue(phone.app.getSharedPreferences("gametype", 0).contains("gametype"));
		Dialog terms = phone.dialog();
		assertTrue(terms instanceof AlertDialog);
		assertEquals(phone.app.getString(R.string.agree_content_fore),
				((TextView) terms.findViewById(R.id.agree_content)).getText().toString());
		// Phone.service is only set when pump finds a started MyService, so null here means
		// nothing started the service before agreement.
		assertEquals(null, phone.service);
	}

	@Test
	public void agreeStartsTheServiceAndShowsTheGuideline() {
		// The tap pumps afterwards, which is when the service start that agreement asks for is
		// turned into a running MyService.
		assertTrue(phone.tap("Agree"));
		assertTrue(phone.app.getSharedPreferences("MatchCard_Agree", 0).getBoolean("MatchCard_Agree", false));
		assertNotNull(phone.service);
		assertNotNull(phone.dialog().findViewById(R.id.guide_check));
		// The number comes from the TelephonyManager line number that the Phone constructor set,
		// and it is read asynchronously, so it is polled for.
		assertTrue(phone.waitFor(() -> "01011112222".equals(MyService.myPhoneNumber), 3000));
		phone.tap("guide_check");
		phone.tap("guide_close");
		assertEquals(null, phone.dialog());
		// The default is true, so this passes only if the app itself wrote false after the
		// guideline was closed.
		assertTrue(!phone.app.getSharedPreferences("Guide", 0).getBoolean("GuideSee", true));
		for (int id : new int[] { R.id.btn_Play, R.id.btn_SinglePlay, R.id.btn_Option, R.id.btn_Help, R.id.btn_Exit })
			assertNotNull(phone.top().findViewById(id));
	}

	@Test
	public void refusalClosesTheApp() {
		assertTrue(phone.tap("Refusal"));
		assertTrue(phone.stack.isEmpty());
		// The default is true here, so the refusal must have written false rather than left the
		// key unset.
		assertTrue(!phone.app.getSharedPreferences("MatchCard_Agree", 0).getBoolean("MatchCard_Agree", true));
	}

	@Test
	public void aWifiOnlyPhoneWithWifiOffIsAskedToCheckTheNetwork() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no mobile network and Wi-Fi disconnected, the launch below should find no
		// connection at all.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A second launch pushes a new MainMenu on top of the one from setUp, and that new
		// MainMenu shows the warning.
		phone.launch();
		assertTrue(phone.top() instanceof MainMenu);
		assertEquals("Please check the network connection.",
				((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString());
	}
}
