/*
 * Runs the register agent end to end against a JUnit temporary folder, then reads back the
 * properties file it writes. Before each test, group mode is switched on and the application data
 * location is pointed at that folder through system properties. The settings class reads these
 * properties when the agent runs. They are cleared after each test, so nothing carries over to the
 * next test.
 */
package com.ibm.cic.agent.linux.registerAgent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the agent in group mode with the application data location in a temporary folder. */
class LinuxRegisterAgentTest {

	@TempDir
	Path appData;

	/**
	 * This is where group mode should put the registry: etc/.ibm/registry/InstallationManager.dat
	 * under the application data folder.
	 */
	private File registry;

	@BeforeEach
	void groupMode() {
		// Both properties must be set before run, because the settings class reads them at call
		// time.
		System.setProperty("cic.groupMode", "true");
		System.setProperty("cic.appDataLocation", appData.toString());
		registry = new File(appData.toFile(), "etc/.ibm/registry/InstallationManager.dat");
	}

	@AfterEach
	void clear() {
		// Clearing the properties keeps group mode from reaching other tests in the same JVM.
		System.clearProperty("cic.groupMode");
		System.clearProperty("cic.appDataLocation");
	}

	private static void run(String... args) throws CoreException {
		new LinuxRegisterAgent().run(args);
	}

	private static void install(String arch) throws CoreException {
		// The arguments are, in order: phase, location, version, internal version, launcher,
		// application data location and architecture, matching the keys asserted below.
		run("install", "/opt/IM", "1.9", "1.9.0.20260801", "/opt/IM/launcher", "/var/im", arch);
	}

	private Properties read() throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(registry)) {
			props.load(in);
		}
		return props;
	}

	@Test
	void installWritesTheRegistryFile() throws Exception {
		install("x86_64");
		Properties props = read();
		assertEquals("1", props.getProperty("registryVersion"));
		assertEquals("/opt/IM", props.getProperty("location"));
		assertEquals("1.9", props.getProperty("version"));
		assertEquals("1.9.0.20260801", props.getProperty("internalVersion"));
		assertEquals("/opt/IM/launcher", props.getProperty("launcher"));
		assertEquals("/var/im", props.getProperty("appDataLocation"));
		assertEquals("true", props.getProperty("is64bit"));
	}

	@Test
	void uninstallDeletesTheFileAndToleratesAMissingOne() throws Exception {
		install("x86_64");
		// Uninstall still needs all seven arguments, here empty, to pass the count check.
		run("uninstall", "", "", "", "", "", "");
		assertFalse(registry.exists());
		// A second uninstall, with the file already gone, must finish without throwing.
		run("uninstall", "", "", "", "", "", "");
	}

	@Test
	void wrongCountOrPhaseGivesTheUsage() {
		CoreException count = assertThrows(CoreException.class, () -> run("install"));
		assertTrue(count.getStatus().getMessage().startsWith("Usage: LinuxRegisterAgent"));
		CoreException phase = assertThrows(CoreException.class, () -> run("update", "", "", "", "", "", ""));
		assertTrue(phase.getStatus().getMessage().startsWith("Usage: LinuxRegisterAgent"));
	}

	@Test
	void is64bitIsAbsentForOtherArchitectures() throws Exception {
		// With x86 the is64bit key is left out rather than written as false.
		install("x86");
		assertNull(read().getProperty("is64bit"));
	}

	@Test
	void unwritableFileGivesCoreException() {
		// A directory created at the file's own path makes the write fail.
		assertTrue(registry.mkdirs());
		CoreException e = assertThrows(CoreException.class, () -> install("x86_64"));
		assertTrue(e.getStatus().getMessage().startsWith("unable to write file: "));
	}
}
