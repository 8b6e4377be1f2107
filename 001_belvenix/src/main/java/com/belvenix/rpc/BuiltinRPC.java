package com.belvenix.rpc;

/**
 * The built-in server RPCs. It is Scripting under this name: its subclasses and callers get
 * Scripting's log, Base's config and evalServerScript from here.
 */
public class BuiltinRPC extends Scripting {
}
