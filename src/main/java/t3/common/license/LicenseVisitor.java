package t3.common.license;

import t3.common.license.free.FreeLicense;
import t3.common.license.trial.TrialLicense;
import t3.common.license2.AccountLicense;
import t3.common.license3.LegacyLicense;

/**
 * Does one thing for each kind of licence (see {@link License#accept}).
 */
public interface LicenseVisitor<T>
{
	T visit(LegacyLicense license);

	T visit(AccountLicense license);

	T visit(TrialLicense license);

	T visit(FreeLicense license);

	T visit(NoLicense license);
}
