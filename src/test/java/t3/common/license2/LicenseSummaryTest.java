/*
 * Writes a LicenseSummary to XML with XStream and reads it back, using the summary's own
 * converters in both directions. One test checks that a fully set summary returns equal, edition
 * and expiry included. The other checks that a summary with only a holder returns with the other
 * fields unset.
 */
package t3.common.license2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;

import app.utils.Edition;

/**
 * The licence summary kept with the account licence is stored as XML through its own converter.
 */
class LicenseSummaryTest {

	/**
	 * A fresh XStream is built for each call, allowing every type by regex so deserialization does
	 * not reject the summary class. The converters are registered before any toXML or fromXML, so
	 * writing and reading use the same format.
	 */
	private static XStream xstream() {
		XStream xs = new XStream();
		xs.allowTypesByRegExp(new String[] { ".*" });
		LicenseSummary.registerConverters(xs);
		return xs;
	}

	@Test
	void storedSummaryReadsBackEqual() {
		LicenseSummary summary = new LicenseSummary().setLicenseId("L-1").setEdition(Edition.PRO).setHolder("Ann")
				.setExpiresAt(Instant.ofEpochMilli(1_900_000_000_000L)).setProject(false);
		String xml = xstream().toXML(summary);
		LicenseSummary read = (LicenseSummary) xstream().fromXML(xml);
		// equals alone could miss a field that it ignores, so edition and expiry are also compared
		// one by one.
		assertEquals(summary, read);
		assertEquals(Edition.PRO, read.getEdition());
		assertEquals(Instant.ofEpochMilli(1_900_000_000_000L), read.getExpiresAt());
	}

	@Test
	void unsetFieldsStayUnset() {
		// With only the holder set, edition and expiry must read back as null and isProject as
		// false, not as some default that the converter fills in.
		LicenseSummary read = (LicenseSummary) xstream().fromXML(xstream().toXML(new LicenseSummary().setHolder("Bo")));
		assertEquals("Bo", read.getHolder());
		assertNull(read.getEdition());
		assertNull(read.getExpiresAt());
		assertFalse(read.isProject());
	}
}
