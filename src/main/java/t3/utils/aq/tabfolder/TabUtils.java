package t3.utils.aq.tabfolder;

import java.util.function.Function;

/**
 * Raw Function with no members of its own.
 */
public interface TabUtils extends Function {

}
