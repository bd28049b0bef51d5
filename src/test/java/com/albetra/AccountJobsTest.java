package com.albetra;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/** Jobs 1 to 8: start and account. */
public class AccountJobsTest extends JobSupport {

	@Test
	public void startWithoutStoredUserEndsOnTheLoginOptions() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		pass(5000);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_fb_login).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_gplus_login).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_pw_login).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.link_singup).getVisibility());
	}
}
