package t3.common.license.store.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import app.utils.AppInfo;

/**
 * Licence keys that an administrator puts in the Windows registry, under
 * HKEY_LOCAL_MACHINE\Software\(program name). Read only on Windows.
 */
public class WindowsRegistryStore
{
	private final String path = "Software\\" + AppInfo.getName();

	/** The value of the key, or null when the registry has none. */
	public String read(String key)
	{
		if (!Advapi32Util.registryValueExists(WinReg.HKEY_LOCAL_MACHINE, path, key))
			return null;
		return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, path, key);
	}
}
