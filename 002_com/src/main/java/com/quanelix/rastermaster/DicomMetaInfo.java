package com.quanelix.rastermaster;

class DicomMetaInfo {
  String title;
  String author;
  String subject;
  String keywords;
  String creator;
  String producer;
  String creationDate;
  String modificationDate;
}
