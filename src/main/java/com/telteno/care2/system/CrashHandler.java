package com.telteno.care2.system;

/**
 * Crash handling hook; MyApplication only declares a field of this type.
 */
public class CrashHandler
{
}
