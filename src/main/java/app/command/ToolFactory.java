/*
 * Maps a tool name to the ToolSpec describing that tool.
 */
package app.command;

import t3.utils.tools.ToolSpec;

public interface ToolFactory {
    ToolSpec createTool(String name);
}
