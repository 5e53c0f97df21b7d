/*
 * Reads service providers and their packages from a compact JSON array, and checks how they are
 * sorted and how missing or null package lists are kept.
 */
package nl.mirofen.android.lib.models.serviceprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceProviderListTest {

	@Test
	public void providersAndTheirPackagesAreReadAndSortedByTitle() throws Exception {
		JSONArray json = new JSONArray("[{\"id\":2,\"t\":\"Ziggo\",\"can\":\"ziggo\",\"pfs\":["
				+ "{\"id\":21,\"t\":\"Start\"},{\"id\":22,\"t\":\"Basis\"}]},"
				+ "{\"id\":1,\"t\":\"KPN\",\"can\":\"kpn\",\"i\":\"kpn.png\",\"i_hsh\":7}]");

		// Providers must come back sorted by title, so the one listed second in the JSON comes
		// first. The packages are gathered into list.packages, also by title, which puts id 22
		// ahead of id 21.
		ServiceProviderList list = new ServiceProviderList(json);

		assertEquals(2, list.providers.size());
		assertEquals("KPN", list.providers.get(0).title);
		assertEquals(7, list.providers.get(0).iconHash);
		assertNull(list.providers.get(0).packages);
		assertEquals("Ziggo", list.providers.get(1).title);
		assertEquals(2, list.packages.size());
		assertEquals("Basis", list.packages.get(0).title);
		assertEquals(22, list.packages.get(0).id);
	}

	@Test
	public void aProviderWhosePackagesAreNullIsStillListed() throws Exception {
		// A pfs given as JSON null must still leave the provider listed, with packages null rather
		// than an empty list.
		ServiceProviderList list = new ServiceProviderList(new JSONArray("[{\"id\":3,\"t\":\"Antenne\",\"pfs\":null}]"));

		assertEquals("Antenne", list.providers.get(0).title);
		assertNull(list.providers.get(0).packages);
	}
}
