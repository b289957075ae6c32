/*
 * Writes or deletes a properties file recording where an agent is installed, driven by a
 * seven-argument command line. run first calls init to choose the file path, then dispatches on
 * the phase. install creates missing parent directories and stores location, versions, launcher,
 * data location and an optional 64-bit flag, while uninstall deletes the file. The path depends on
 * group mode, an OS/400 check and administrator rights, each probed with fallbacks for older
 * library versions. Failures surface as a CoreException carrying an ERROR status.
 */
package com.ibm.cic.agent.linux.registerAgent;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.NativeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LinuxRegisterAgent {

	static final private String USAGE = "Usage: LinuxRegisterAgent <phase> <location> <version> <internalVersion>  <launcherPath> <appDataLocation> <arch>"; //$NON-NLS-1$
	static final private String PLUGIN_ID = "com.ibm.cic.agent.im.linux.registerAgent"; //$NON-NLS-1$
	
	/**
	 * The beta suffix is resolved once, at class load, and keeps its initial value if the lookup
	 * throws.
	 */
	private static String FILENAME = "/etc/.ibm/registry/InstallationManager" + getBetaProperty() + ".dat"; //$NON-NLS-1$ //$NON-NLS-2$
	private static String OS400_FILENAME = "/QIBM/InstallationManager/.ibm/registry/InstallationManager" + getBetaProperty() + ".dat"; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Set only by init, so run must call init before install or uninstall read it.
	 */
	private File OUTPUT_FILENAME;

	public void run(String args[]) throws CoreException {
		init();

		// error always throws, so a wrong argument count stops here before any args index is read.
		if (args.length != 7)
			error(USAGE);

		String phase = args[0];
		String location = args[1];
		String version = args[2];
		String internalVersion = args[3];
		String imLauncherPath = args[4];
		String appDataLocation = args[5];
		String arch = args[6];

		// The phase match is case-sensitive; any other value ends in the usage error.
		if (phase.equals("install")) //$NON-NLS-1$
			install(location, version, internalVersion, imLauncherPath, appDataLocation, arch);
		else if (phase.equals("uninstall")) //$NON-NLS-1$
			uninstall();
		else
			error(USAGE);

	}

	private void install(String location, String version, String internalVersion, String launcher, String appDataLocation, String arch) throws CoreException {

		// Missing directories are created so that FileOutputStream can open the file; a failure
		// surfaces as the IOException handled below.
		File parentFile = OUTPUT_FILENAME.getParentFile();
		
		if (!parentFile.exists())
			parentFile.mkdirs();
				
		Properties props = new Properties();
		props.setProperty("registryVersion", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("location", location); //$NON-NLS-1$
		props.setProperty("version", version); //$NON-NLS-1$
		props.setProperty("internalVersion", internalVersion); //$NON-NLS-1$
		props.setProperty("launcher", launcher); //$NON-NLS-1$
		props.setProperty("appDataLocation", appDataLocation); //$NON-NLS-1$
		// The is64bit key is written only for 64-bit architectures and is simply absent otherwise.
		if(is64bitArch(arch)){
			props.setProperty("is64bit", Boolean.TRUE.toString());		 //$NON-NLS-1$
		} 
		
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(OUTPUT_FILENAME));
			props.store(os, null);			
		} catch (IOException e) {
			error("unable to write file: " + OUTPUT_FILENAME + ": " + e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ioe) {
					// A CoreException thrown here replaces any exception already thrown from the
					// try block.
					error("unable to write file: " + OUTPUT_FILENAME + ": " + ioe.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	private void uninstall() {
		// File.delete reports failure by returning false, so a missing file is not treated as an
		// error.
		OUTPUT_FILENAME.delete();
	}

	private void init() {
		// Group mode uses the application data location as prefix; otherwise administrators get
		// the absolute path (the OS/400 one on that platform) and other users get it under
		// user.home, e.g. /home/u/etc/.ibm/registry/...
		if (isInGroupMode())
			OUTPUT_FILENAME = new File(CicCommonSettings.getApplicationDataLocation() + FILENAME);
		else {
			if (isOS400())
				OUTPUT_FILENAME = new File(isAdministrator() ? OS400_FILENAME : System.getProperty("user.home") + FILENAME);  //$NON-NLS-1$
			else
				OUTPUT_FILENAME = new File(isAdministrator() ? FILENAME : System.getProperty("user.home") + FILENAME);  //$NON-NLS-1$
		}
	}

	private boolean isInGroupMode() {

		// Return false if we are running with an old IM/USS version
		// that does not have the new access rights utils.

		try {
			return CicCommonSettings.getAccessRightsMode().isGroupMode();
		} catch (NoSuchMethodError e) {
			return false;
		}
	}

	private boolean isOS400() {

		// Return false if we are running with an old IM/USS version
		// that does not have the new isOS400 utils.

		try {
			return CicCommonSettings.isOS400();
		} catch (NoSuchMethodError e) {
			return false;
		}
	}

	private boolean isAdministrator() {

		try {
			return PlatformOperationsProvider.isAdministrator();
		} catch (NoSuchMethodError e) {
		    // fall back to NativeUtils when PlatformOperationsProvider lacks isAdministrator
		    if( NativeUtils.isAdministrator() )
		        return true;
			return false;
		}
	}

	/**
	 * Static because the static path fields call it during class initialization.
	 */
	private static String getBetaProperty() {

		String return_value = ""; //$NON-NLS-1$

		try {
			return_value = CicCommonSettings.getBetaProperty();
		} catch (Throwable e) {
			// Do not allow any exception for this issue, to prevent
			// this problem from interfering with the core function of
			// creating the registry file.
		}

		return return_value;
	}

	
	private void error(String msg) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, msg);
		throw new CoreException(status);
	}

	
	/**
	 * Membership is an exact, case-sensitive match: "x86_64" counts as 64-bit, while "X86_64" or
	 * "i386" do not.
	 */
	private static final Set <String> arch64 = new HashSet<String>(Arrays.asList("ia64", "PA_RISC64", "ppc64", "s390x", "sparc64", "sparcv9", "x86_64", "ppc64le")) ; //$NON-NLS-1$
	
	private boolean is64bitArch(String arch) {
		
		return arch64.contains(arch);
	}
	
}
