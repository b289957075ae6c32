/*
 * Stand-in for the host installer's native utilities, which no registry serves: the
 * administrator is the real user with id 0 (root).
 */
package com.ibm.cic.common.core.utils;

import com.sun.security.auth.module.UnixSystem;

public class NativeUtils {

	public static boolean isAdministrator() {
		return new UnixSystem().getUid() == 0;
	}
}
