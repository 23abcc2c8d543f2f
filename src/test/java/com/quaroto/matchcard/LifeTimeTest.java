package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** Life time over: LifeTimeOutRE's broadcast opens LifeTimeOut, which stops MyService and ends the app. */
@RunWith(RobolectricTestRunner.class)
public class LifeTimeTest {
	GameServer server;
	Phone phone;

	@Before
	public void setUp() throws Exception {
		server = Phone.serve();
		phone = new Phone("01011112222");
		phone.agree();
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainMenu && phone.service != null, 3000));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void lifeTimeOutBroadcastStopsTheServiceAndEndsTheApp() {
		phone.app.sendBroadcast(new Intent("com.quaroto.matchcardnetwork.LifeTimeOut"));
		phone.pump(); // LifeTimeOutRE starts LifeTimeOut by its action; it stops MyService, finishes and exits
		Intent stop = shadowOf(phone.app).getNextStoppedService();
		assertNotNull(stop);
		assertEquals(MyService.class.getName(), stop.getComponent().getClassName());
		assertTrue(phone.exited);
	}
}
