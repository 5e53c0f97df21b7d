/*
 * Checks the Cxense transmitter end to end against a stub collector server: building the
 * transmitter alone must push the user's segment group to the profile endpoint, and transmitting a
 * page-view map must post a traffic request whose JSON carries the mapped fields. The collector's
 * URL reaches the transmitter only through a system property that setUp sets, so that property
 * must be in place before any transmitter is constructed.
 */
package analytics.cxense;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.collector.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class CxenseTransmitterTest {
    private CollectorServer collector;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system choose a free port, so parallel runs do not collide;
        // url() then reports the port actually bound.
        collector = new CollectorServer(0);
        System.setProperty("ellano.collector.url", collector.url());
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void pushesGroupsAndSendsPageView() throws Exception {
        CxenseTransmitter transmitter = new CxenseTransmitter();
        // No transmitter method is called before this wait, so the profile push has to start from
        // the constructor; the wait gives up after 5000 ms.
        CollectorServer.Received profile = collector.await("/cxense/profile/external", 5000);
        assertNotNull(profile);
        // Serialised by UserExternalDataJsonAdapter: the items go under "profile".
        assertTrue(profile.body, profile.body.matches("\\{\"type\":\"cx\",\"id\":\"[^\"]+\",\"profile\":\\[\\{\"group\":\"cxsg\",\"item\":\"1138550704402374590\"}.*"));

        // Keys name the tracker calls: "method" picks the event type and each remaining key
        // becomes one field of the request.
        Map<String, Object> data = new HashMap<>();
        data.put("method", "PageViewEvent");
        data.put("siteId", "site-1");
        data.put("setLocation", "https://tv.example/gids");
        // Given as an int, so the assertion below expects it unquoted, as "accountId":7.
        data.put("setAccountId", 7);
        // The part after the dot becomes the parameter name, so this entry must appear as
        // {"name":"genre","value":"film"}.
        data.put("addCustomParameter.genre", "film");
        transmitter.transmit(data);

        CollectorServer.Received view = collector.await("/cxense/traffic", 5000);
        assertNotNull(view);
        assertTrue(view.body, view.body.contains("\"siteId\":\"site-1\""));
        assertTrue(view.body, view.body.contains("\"location\":\"https://tv.example/gids\""));
        assertTrue(view.body, view.body.contains("\"accountId\":7"));
        assertTrue(view.body, view.body.contains("{\"name\":\"genre\",\"value\":\"film\"}"));
    }
}
