/*
 * Plain holder of DICOM file meta information values as strings; it has no behavior of its own.
 */
package com.quanelix.rastermaster;

class DicomMetaInfo {
  String fileMetaVersion;
  String mediaStorageSopClassUid;
  String mediaStorageSopInstanceUid;
  String transferSyntaxUid;
  String implementationClassUid;
  String implementationVersionName;
  String sourceAeTitle;
  String privateCreatorUid;
}
