package com.bf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start command: plays the script named by -Dplay, one step a line (tap X Y, drag X1 Y1 X2 Y2,
 * wait MS, shot NAME, relaunch; # starts a comment), and prints each toast as it shows.
 */
public class Play extends GameTest {
	@Test
	public void play() throws Exception {
		launch();
		int toasts = 0;
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("play")));
		for (String line : lines) {
			String[] step = line.replaceAll("#.*", "").trim().split("\\s+");
			switch (step[0]) {
			case "tap":
				tap(Integer.parseInt(step[1]), Integer.parseInt(step[2]));
				break;
			case "drag":
				drag(Integer.parseInt(step[1]), Integer.parseInt(step[2]), Integer.parseInt(step[3]),
						Integer.parseInt(step[4]));
				break;
			case "wait":
				waitMs(Integer.parseInt(step[1]));
				break;
			case "shot":
				shot(step[1]);
				System.out.println("shot target/play/" + step[1] + ".png");
				break;
			case "relaunch":
				relaunch();
				break;
			case "":
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
