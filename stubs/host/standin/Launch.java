/*
 * The start (host side, not app code): launches the app under Robolectric with the stand-in host
 * and two stand-in LoveMe lamps (plus one other device that the app must ignore), prints what the
 * screen shows and writes a screenshot to target/start.png. Run it with the README's start command.
 */
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Lamp.add("C4:BE:84:10:00:01", "LoveMe-Bedroom");
		Lamp.add("C4:BE:84:10:00:02", "LoveMe-Desk");
		Lamp.add("00:11:22:33:44:55", "Speaker-X");
		Activity main = Host.start();
		Host.run(4500);
		System.out.println("==== screen: " + main.getClass().getSimpleName() + " ====");
		System.out.print(Host.screen(main));
		System.out.println("==== screenshot: " + Host.screenshot(main, "target/start.png") + " ====");
	}
}
