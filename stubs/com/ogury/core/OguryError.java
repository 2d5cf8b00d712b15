// Stand-in for the Ogury SDK: only the type this library names; the stand-in never reports an error.
package com.ogury.core;

public class OguryError {
}
