/* Stand-in for the host platform: framework security (LicenseInfo). */
package com.fenvoza.framework.security;

/**
 * Licence data. The stand-in has no licence: no front deploy licence and a site limit of 0, so adding, importing or
 * copying a site is refused with the licence warning.
 */
public class LicenseInfo {
	public static final boolean isFrontDeployLicense = false;

	public static final int OtherLimit = 0;

	public static int getOtherLimit() {
		return OtherLimit;
	}
}
