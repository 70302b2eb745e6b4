package t3.common.license;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;

import org.pmw.tinylog.Logger;

/**
 * What a licence is checked against: the running release's build time. A licence whose free
 * upgrades ended before this release was built does not cover it.
 */
public class LicenseContext
{
	private final Instant validFrom;
	private final Instant validUntil;

	public LicenseContext(Instant validFrom, Instant validUntil)
	{
		this.validFrom = validFrom;
		this.validUntil = validUntil;
	}

	/**
	 * The running release: built when its classes (the jar or class folder) were last written.
	 */
	public static LicenseContext current()
	{
		Instant built = Instant.now();
		try
		{
			Path source = Paths.get(LicenseContext.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			built = Files.getLastModifiedTime(source).toInstant();
		}
		catch (IOException | URISyntaxException | RuntimeException e)
		{
			Logger.warn(e, "Could not read the build time of the program");
		}
		return new LicenseContext(built, built);
	}

	/** The first instant of this release. */
	public Instant getValidFrom()
	{
		return validFrom;
	}

	/** The release instant that licences with free upgrades are compared against. */
	public Instant getValidUntil()
	{
		return validUntil;
	}
}
