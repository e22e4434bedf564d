package com.ralvivio.javaidl;

/**
 * Handed by createObject to the IDL library, which reads it; Java itself reads nothing from it.
 */
public class JIDLProcessInitializer {
}
