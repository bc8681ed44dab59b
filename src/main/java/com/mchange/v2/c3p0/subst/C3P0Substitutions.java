/*
 * Holds fixed string constants in a class that cannot be instantiated, because its constructor is
 * private.
 */
package com.mchange.v2.c3p0.subst;

public final class C3P0Substitutions
{
    public final static String TIMESTAMP = "21-May-2007 15:04:56";
    public final static String VERSION = "0.9.1.2";
    public final static String TRACE  = "10"; 
    public final static String DEBUG  = "true"; 
    
    private C3P0Substitutions()
    {}
}
