/*
 * Builds a Ruby snippet for the mongo gem: a client bound to the database, the collection by
 * subscript, and a find view with chained projection, sort, skip and limit. Values are written by
 * the base value method with Ruby's => hash syntax, nil and BSON classes, and every string literal
 * goes through the escaping string override.
 */
package t3.utils.codegen.ruby;

import t3.utils.codegen.CodeGenerator;
import t3.utils.query.FindQuery;

/**
 * The query as Ruby code for the MongoDB Ruby driver.
 */
public class RubyGenerator extends CodeGenerator {

    public RubyGenerator() {
        super("Ruby", null);
    }

    @Override
    protected String comment(String text) {
        return "# " + text;
    }

    @Override
    protected String keySeparator() {
        return " => ";
    }

    @Override
    protected String nullLiteral() {
        return "nil";
    }

    @Override
    protected String objectId(String hex) {
        return "BSON::ObjectId(" + string(hex) + ")";
    }

    @Override
    protected String decimal(String text) {
        return "BSON::Decimal128.new(" + string(text) + ")";
    }

    @Override
    protected String date(String iso) {
        return "Time.parse(" + string(iso) + ")";
    }

    @Override
    protected String regex(String pattern, String options) {
        return "BSON::Regexp::Raw.new(" + string(pattern) + ", " + string(options) + ")";
    }

    /** "#" is escaped, so "#{", "#$" and "#@" in a value are no interpolation. */
    @Override
    protected String string(String s) {
        // The base double-quoted escaping runs first and adds no #, so each # in the value gains
        // exactly one backslash: "#{x}" is written as "\#{x}".
        return super.string(s).replace("#", "\\#");
    }

    @Override
    protected String generateFind(FindQuery query) {
        // time is required because date values are written as Time.parse calls.
        StringBuilder sb = new StringBuilder("require 'mongo'\nrequire 'time'\n\n");
        sb.append("client = Mongo::Client.new(").append(string(uri(query))).append(", database: ")
                .append(string(query.getDatabaseName())).append(")\n");
        sb.append("collection = client[").append(string(query.getCollectionName())).append("]\n\n");
        sb.append("documents = collection.find(").append(value(orEmpty(query.getFilter()))).append(")");
        if (query.hasProjection()) {
            sb.append(".projection(").append(value(query.getProjection())).append(")");
        }
        if (query.hasSort()) {
            // The sort document becomes a Ruby hash such as {"age" => -1}.
            sb.append(".sort(").append(value(query.getSort())).append(")");
        }
        if (query.getSkip() > 0) {
            sb.append(".skip(").append(query.getSkip()).append(")");
        }
        if (query.getLimit() > 0) {
            sb.append(".limit(").append(query.getLimit()).append(")");
        }
        sb.append("\n\ndocuments.each { |document| puts document }\n");
        return sb.toString();
    }
}
