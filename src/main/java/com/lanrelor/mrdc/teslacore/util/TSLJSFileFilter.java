/*
 * Accepts only names ending in ".js", matched case-sensitively; null names are rejected.
 */
package com.lanrelor.mrdc.teslacore.util;

import java.io.File;
import java.io.FilenameFilter;

public class TSLJSFileFilter implements FilenameFilter{
	@Override
	public boolean accept(File dir, String filename) {

		if (filename != null) {
			if (filename.endsWith(".js")) {
				return true;
			}
		}
		return false;
	}
}
