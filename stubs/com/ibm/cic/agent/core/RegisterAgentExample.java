/*
 * Example start, doing the host installer's part only: it hands its seven arguments to the agent
 * and, on a CoreException, prints the status message and exits non-zero.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.linux.registerAgent.LinuxRegisterAgent;

import org.eclipse.core.runtime.CoreException;

public class RegisterAgentExample {

	public static void main(String[] args) {
		try {
			new LinuxRegisterAgent().run(args);
		} catch (CoreException e) {
			System.err.println(e.getStatus().getMessage());
			System.exit(1);
		}
	}
}
