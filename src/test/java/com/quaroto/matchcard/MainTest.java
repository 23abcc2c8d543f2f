package com.quaroto.matchcard;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void launchOpensMainMenuWithTerms() {
		Phone phone = new Phone("01011112222");
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainMenu, 3000));
		assertTrue(phone.dialog() != null);
	}
}
