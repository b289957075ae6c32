/*
 * Stand-in for the host installer's platform operations, which no registry serves: it asks
 * NativeUtils whether the real user is root.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.common.core.utils.NativeUtils;

public class PlatformOperationsProvider {

	public static boolean isAdministrator() {
		return NativeUtils.isAdministrator();
	}
}
