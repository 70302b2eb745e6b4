// The TypeScript language service over the scripts of the open editors. Evaluated once by
// TypeScriptEngine after typescriptServices.js; the host binds readFileContents and
// currentWorkingDirectory afterwards, so they are only called from inside the functions below.

var scripts = {};

var languageServiceHost = {
    getScriptFileNames: function () {
        return Object.keys(scripts);
    },
    getScriptVersion: function (fileName) {
        return scripts[fileName] ? String(scripts[fileName].version) : "0";
    },
    getScriptSnapshot: function (fileName) {
        var text = scripts[fileName] ? scripts[fileName].text : readFileContents(fileName);
        return text == null ? undefined : ts.ScriptSnapshot.fromString(String(text));
    },
    getCurrentDirectory: function () {
        return String(currentWorkingDirectory());
    },
    getCompilationSettings: function () {
        return { allowJs: true, target: ts.ScriptTarget.ES2015 };
    },
    getDefaultLibFileName: function () {
        return "lib.es5.d.ts";
    },
    fileExists: function (fileName) {
        return scripts[fileName] !== undefined || readFileContents(fileName) != null;
    },
    readFile: function (fileName) {
        var text = scripts[fileName] ? scripts[fileName].text : readFileContents(fileName);
        return text == null ? undefined : String(text);
    }
};

// made on first use: making it asks the host for the working directory
var languageService = null;

function service() {
    if (languageService == null) {
        languageService = ts.createLanguageService(languageServiceHost, ts.createDocumentRegistry());
    }
    return languageService;
}

var formatSettings = ts.getDefaultFormatCodeSettings("\n");

function addScript(fileName, text) {
    scripts[fileName] = { version: 0, text: String(text) };
}

function updateScript(fileName, text) {
    var script = scripts[fileName];
    scripts[fileName] = { version: script ? script.version + 1 : 0, text: String(text) };
}

function removeScript(fileName) {
    delete scripts[fileName];
}

function toDiagnostics(diagnostics) {
    return diagnostics.map(function (d) {
        return {
            category: ts.DiagnosticCategory[d.category],
            start: d.start === undefined ? 0 : d.start,
            length: d.length === undefined ? 0 : d.length,
            messageText: ts.flattenDiagnosticMessageText(d.messageText, "\n")
        };
    });
}

function getSyntacticDiagnostics(fileName) {
    return toDiagnostics(service().getSyntacticDiagnostics(fileName));
}

function getSemanticDiagnostics(fileName) {
    return toDiagnostics(service().getSemanticDiagnostics(fileName));
}

function getSuggestionDiagnostics(fileName) {
    return toDiagnostics(service().getSuggestionDiagnostics(fileName));
}

function getCompletions(fileName, position) {
    var info = service().getCompletionsAtPosition(fileName, position, {});
    if (!info) {
        return null;
    }
    return {
        isGlobalCompletion: info.isGlobalCompletion,
        isMemberCompletion: info.isMemberCompletion,
        isNewIdentifierLocation: info.isNewIdentifierLocation,
        entries: info.entries.map(function (e) {
            return { name: e.name, kind: e.kind, kindModifiers: e.kindModifiers };
        })
    };
}

function toParts(parts) {
    return (parts || []).map(function (p) {
        return { text: p.text, kind: p.kind };
    });
}

// the details of each of the given completion names at the position, by name
function getCompletionDetails(fileName, position, names) {
    var result = {};
    for (var i = 0; i < names.length; i++) {
        var details = service().getCompletionEntryDetails(fileName, position, names[i], formatSettings, undefined, undefined, undefined);
        if (details) {
            result[names[i]] = {
                name: details.name,
                kind: details.kind,
                kindModifiers: details.kindModifiers,
                displayParts: toParts(details.displayParts),
                documentation: toParts(details.documentation)
            };
        }
    }
    return result;
}

// the script formatted, and where the caret at the given position ends up in it
function formatScript(fileName, caret) {
    var text = scripts[fileName].text;
    var edits = service().getFormattingEditsForDocument(fileName, formatSettings);
    // applied from the end, so the offsets of the edits still to apply stay valid
    edits.sort(function (a, b) { return b.span.start - a.span.start; });
    for (var i = 0; i < edits.length; i++) {
        var edit = edits[i];
        var start = edit.span.start;
        var end = start + edit.span.length;
        text = text.substring(0, start) + edit.newText + text.substring(end);
        if (caret >= end) {
            caret += edit.newText.length - edit.span.length;
        } else if (caret > start) {
            caret = start + Math.min(caret - start, edit.newText.length);
        }
    }
    return { text: text, caret: caret };
}
