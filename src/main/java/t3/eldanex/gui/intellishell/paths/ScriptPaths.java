package t3.eldanex.gui.intellishell.paths;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import app.utils.Messages;
import t3.eldanex.gui.scripts.ScriptJobUnit;

/**
 * Works out the target file of an IntelliShell script unit from the export settings.
 */
public final class ScriptPaths {

	private ScriptPaths() {
	}

	/**
	 * The file in the base path named by the default file name (the unit's source label when
	 * blank), with invalid characters replaced, and the unit's default extension.
	 */
	public static String defaultTargetFile(String basePath, ScriptJobUnit unit, String replacement,
			String defaultFileName) {
		String name = StringUtils.isNotBlank(defaultFileName) ? defaultFileName : unit.getLabel().getDisplayName();
		return new File(basePath, Messages.sanitizeSegment(name, replacement) + unit.getDefaultExtension()).getPath();
	}

	/**
	 * The unit's own target file path when it has one, else the default target file.
	 */
	public static String resolveTargetFile(String basePath, ScriptJobUnit unit, String replacement,
			String defaultFileName) {
		return StringUtils.isNotBlank(unit.getTargetFilePath()) ? unit.getTargetFilePath()
				: defaultTargetFile(basePath, unit, replacement, defaultFileName);
	}
}
