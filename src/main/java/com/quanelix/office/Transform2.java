/*
 * Doubles, counts, offsets, indices, sizes and two byte arrays; Bundle holds one as its picture.
 */
package com.quanelix.office;

class Transform2
{
  double scaleA;
  double scaleB;
  double scaleC;
  double scaleD;
  int countA;
  byte[] bytesA;
  int offsetA;
  int offsetB;
  double valueA;
  double valueB;
  double valueC;
  int indexA;
  int indexB;
  int indexC;
  int indexD;
  int indexE;
  byte[] bytesB;
  int sizeA;
  int sizeB;
  int sizeC;
  int sizeD;
  int sizeE;
}
