/*
 * Checks that a fresh start shows the loading canvas and, once loaded, the logo canvas.
 */
package com.bf;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void passesTheLoadingScreenToTheLogo() throws Exception {
		startFresh();
		assertSame(activity.loadingCanvas, current());
		waitLoaded();
		assertSame(activity.logoCanvas, current());
	}
}
