package com.belvenix.js;

import java.util.ArrayList;
import java.util.List;

import org.openjdk.nashorn.api.tree.Diagnostic;
import org.openjdk.nashorn.api.tree.DiagnosticListener;
import org.openjdk.nashorn.api.tree.Parser;

/**
 * Checks JavaScript source for syntax errors with the Nashorn parser (ECMAScript 5.1).
 */
public class JSSyntaxScanner {

    public JSSyntaxScanner() {
    }

    // Throws an Exception naming the file, line and column of every syntax error found.
    public void scanJS(String text, String fileName) throws Exception {
        final List errors = new ArrayList();
        Parser.create().parse(fileName, text, new DiagnosticListener() {
            public void report(Diagnostic d) {
                if (d.getKind() == Diagnostic.Kind.ERROR) errors.add(d.getMessage());
            }
        });
        if (!errors.isEmpty())
            throw new Exception("JavaScript syntax error(s) in " + fileName + ":\n" + errors);
    }

}
