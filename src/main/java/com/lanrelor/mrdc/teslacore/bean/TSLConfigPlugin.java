package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * One entry of android.plugin in a package's app.json; nothing reads its fields.
 */
public class TSLConfigPlugin implements Serializable {
}
