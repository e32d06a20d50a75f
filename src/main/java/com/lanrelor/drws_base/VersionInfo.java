/*
 * Holds a privacy agreement id and version, and renders both as quoted string values in a JSON
 * object, inserted as given.
 */
package com.lanrelor.drws_base;

public class VersionInfo {
  String privacyAgreementId;
  String version;
  public VersionInfo(String id, String version) {
    this.privacyAgreementId = id;
    this.version = version;
  }

  @Override public String toString() {
    return "{" + "\"privacyAgreementId\":" + "\"" + privacyAgreementId + "\"" + "," + "\"version\":" + "\""
        + version + "\"" + "}";
  }
}
