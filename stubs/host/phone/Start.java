/*
 * The start: runs the app as a phone does, under Robolectric, with the stand-ins of Phone and
 * CarriersProvider. A JUnit class run by name, not a test:
 *   mvn -q test -Dtest=Start -Dsim=52005 -Dnetwork=52005 [-Dtap=bOTASetting,back]
 * It launches MainActivity, prints each screen and floating window with its texts, then taps the
 * views named in -Dtap in turn ("back" presses Back).
 */
package phone;

import com.obvoto.apnsetting.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone(System.getProperty("sim", "52005"), System.getProperty("network", "52005"), System.out);
        phone.launch(MainActivity.class);
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.equals("back")) {
                phone.back();
            } else if (!name.isEmpty()) {
                phone.tap(name);
            }
        }
    }
}
