/*
 * SDK version string, passed to GamePlus.my_setSdkVersion during initialization.
 */
package com.quararex.ghome.sdk;

public class Version {

	public static final String VERSION = "5.0.0.14";

}
