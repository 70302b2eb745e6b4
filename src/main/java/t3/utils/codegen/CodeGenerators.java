package t3.utils.codegen;

import java.util.List;

import t3.utils.codegen.csharp.CSharpGenerator;
import t3.utils.codegen.php.PhpGenerator;
import t3.utils.codegen.python.PythonGenerator;
import t3.utils.codegen.ruby.RubyGenerator;

/**
 * The languages a query can be shown in, in the order of the language combo.
 */
public final class CodeGenerators {

    private static final List<CodeGenerator> GENERATORS = List.of(new ShellGenerator(), new JavaGenerator(),
            new PythonGenerator(), new CSharpGenerator(), new PhpGenerator(), new RubyGenerator(), new SqlGenerator());

    private CodeGenerators() {
    }

    public static List<CodeGenerator> getGenerators() {
        return GENERATORS;
    }

    /**
     * The generator of the language, or null when there is none of that name.
     */
    public static CodeGenerator findByName(String name) {
        for (CodeGenerator generator : GENERATORS) {
            if (generator.getName().equals(name)) {
                return generator;
            }
        }
        return null;
    }
}
