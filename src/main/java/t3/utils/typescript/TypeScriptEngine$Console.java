/*
 * Backs the script context's console.log, printing each message to standard output with a prefix.
 */
package t3.utils.typescript;

import app.utils.ScriptHost;

class TypeScriptEngine$Console implements ScriptHost {

    public void log(String s){
        System.out.println("CONSOLE: " + s);
    }

}
