/*
 * Stand-in for the host installer's settings, which no registry serves. Group mode, the
 * application data location and the beta suffix come from the system properties cic.groupMode,
 * cic.appDataLocation and cic.beta; isOS400 answers from os.name.
 */
package com.ibm.cic.common.core.preferences;

public class CicCommonSettings {

	public static class AccessRightsMode {
		private final boolean groupMode;

		AccessRightsMode(boolean groupMode) {
			this.groupMode = groupMode;
		}

		public boolean isGroupMode() {
			return groupMode;
		}
	}

	public static AccessRightsMode getAccessRightsMode() {
		return new AccessRightsMode(Boolean.getBoolean("cic.groupMode")); //$NON-NLS-1$
	}

	public static String getApplicationDataLocation() {
		return System.getProperty("cic.appDataLocation"); //$NON-NLS-1$
	}

	public static boolean isOS400() {
		return "OS/400".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getBetaProperty() {
		return System.getProperty("cic.beta", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
