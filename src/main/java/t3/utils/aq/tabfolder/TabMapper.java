package t3.utils.aq.tabfolder;

import java.util.function.Function;

public interface TabMapper extends Function {

}
